/*
 * Checks that ResolutionInfo compares by value, and how the RetryPolicy variants decide from a
 * retry context's elapsed time.
 */
package camera.resolution

import android.graphics.Rect
import android.util.Size
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResolutionTest {
  @Test
  fun resolutionInfoIsEqualByItsValues() {
    val info = ResolutionInfo(Size(640, 480), Rect(0, 0, 640, 480), 90)
    assertEquals(info, info)
    assertEquals(info, ResolutionInfo(Size(640, 480), Rect(0, 0, 640, 480), 90))
    assertEquals(info.hashCode(), ResolutionInfo(Size(640, 480), Rect(0, 0, 640, 480), 90).hashCode())
    // Only the rotation differs here, so rotation takes part in equals.
    assertNotEquals(info, ResolutionInfo(Size(640, 480), Rect(0, 0, 640, 480), 0))
    assertEquals(Size(640, 480), info.resolution)
  }

  /**
   * A fixed context with attempt 1 and no throwable, so only the elapsed time drives the decisions
   * below.
   */
  private fun context(elapsed: Long) = object : RetryPolicy.RetryContext {
    override fun getAttempt() = 1
    override fun getThrowable() = null
    override fun getElapsedMillis() = elapsed
  }

  @Test
  fun policiesRetryWithinTheirTimeout() {
    assertSame(RetryPolicy.RetryResult.NO_RETRY, RetryPolicy.NO_RETRY_POLICY.evaluate(context(0)))
    // The default policy retries below 6000 ms elapsed, with a 500 ms delay, and stops at exactly
    // 6000.
    val retry = RetryPolicy.DEFAULT_POLICY.evaluate(context(5999))
    assertTrue(retry.shouldRetry())
    assertEquals(500L, retry.delayMillis)
    assertSame(RetryPolicy.RetryResult.NO_RETRY, RetryPolicy.DEFAULT_POLICY.evaluate(context(6000)))
    assertSame(RetryPolicy.RetryResult.NO_RETRY, RetryPolicy.TIMEOUT_POLICY.evaluate(context(6000)))
  }

  @Test
  fun nextPolicyKeepsTheTimeoutOrWrapsAPlainPolicy() {
    // nextPolicy on a timeout policy returns a policy that keeps 6000 as initialDelay and stops at
    // the same 6000 ms cutoff.
    val copy = RetryPolicy.RetryState(RetryPolicy.TIMEOUT_POLICY).nextPolicy()
    assertEquals(6000L, copy.initialDelay)
    assertSame(RetryPolicy.RetryResult.NO_RETRY, copy.evaluate(context(6000)))
    val plain = RetryPolicy { RetryPolicy.RetryResult.RETRY_SHORT }
    // A plain lambda policy is wrapped without a cutoff, so it still answers RETRY_SHORT after
    // 60000 ms.
    assertSame(RetryPolicy.RetryResult.RETRY_SHORT, RetryPolicy.RetryState(plain).nextPolicy().evaluate(context(60000)))
  }
}
