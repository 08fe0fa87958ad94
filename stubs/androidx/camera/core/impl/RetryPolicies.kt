// Stand-in for CameraX camera-core's retry policies (androidx.camera.core.impl), which no registry here serves, over
// the RetryPolicy that camera.resolution holds: each policy decides from the time elapsed against its timeout.
package androidx.camera.core.impl

import camera.resolution.RetryPolicy
import camera.resolution.RetryPolicy.RetryContext
import camera.resolution.RetryPolicy.RetryResult

/** A policy that can give a copy of itself with another timeout. */
interface RetryPolicyInternal : RetryPolicy {
  fun copy(timeoutInMillis: Long): RetryPolicy
}

/** Retries the camera provider's start until the timeout, then fails. */
open class CameraProviderInitRetryPolicy(private val timeoutInMillis: Long) : RetryPolicyInternal {
  override fun getInitialDelay(): Long = timeoutInMillis

  override fun evaluate(retryContext: RetryContext): RetryResult =
    if (retryContext.elapsedMillis < timeoutInMillis) RetryResult.RETRY_DEFAULT else RetryResult.NO_RETRY

  override fun copy(timeoutInMillis: Long): RetryPolicy = CameraProviderInitRetryPolicy(timeoutInMillis)

  /** The same, under the name camera-core gives its legacy policy. */
  class Legacy(timeoutInMillis: Long) : CameraProviderInitRetryPolicy(timeoutInMillis) {
    override fun copy(timeoutInMillis: Long): RetryPolicy = Legacy(timeoutInMillis)
  }
}

/** Leaves the decision to [delegate] until the timeout (none when 0 or less), then fails. */
class TimeoutRetryPolicy(private val timeoutInMillis: Long, private val delegate: RetryPolicy) : RetryPolicyInternal {
  override fun getInitialDelay(): Long = timeoutInMillis

  override fun evaluate(retryContext: RetryContext): RetryResult =
    if (timeoutInMillis > 0 && retryContext.elapsedMillis >= timeoutInMillis) RetryResult.NO_RETRY
    else delegate.evaluate(retryContext)

  override fun copy(timeoutInMillis: Long): RetryPolicy = TimeoutRetryPolicy(timeoutInMillis, delegate)
}
