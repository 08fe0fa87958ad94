/*
 * Checks, under Robolectric's default SDK, that LegacySdkCheck does not report a legacy SDK and
 * that FrameTiming gives a 16 ms frame interval.
 */
package app.device

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceTest {
  @Test
  fun android15IsNotLegacyAndAFrameLasts16Ms() {
    assertFalse(LegacySdkCheck.INSTANCE.isLegacySdk)
    assertEquals(16L, FrameTiming.INSTANCE.frameIntervalMs)
  }
}
