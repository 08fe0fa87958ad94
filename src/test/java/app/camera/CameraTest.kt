/*
 * Robolectric tests of camera plumbing. One shows that a ReferenceCounter calls its finalizer only
 * on the last release and then refuses to hand the resource out. The other reads the pipeline
 * capacity that PipelineDepthConfig derives from the reported REQUEST_PIPELINE_MAX_DEPTH.
 */
package app.camera

import android.hardware.camera2.CameraCharacteristics
import androidx.camera.camera2.pipe.CameraMetadata
import androidx.camera.camera2.pipe.CameraPipe
import androidx.camera.camera2.pipe.MemoryEstimator
import androidx.camera.camera2.pipe.core.Threads
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics

@RunWith(RobolectricTestRunner::class)
class CameraTest {
  @Test
  fun lastReleaseRunsTheFinalizerOnceAndEndsAcquiring() {
    var closes = 0
    val resource = AutoCloseable { closes++ }
    // The counter starts holding one reference and tryAcquire adds a second, so the first release
    // leaves one and only the second reaches zero and closes the resource.
    val counter = ReferenceCounter(resource, CloseableFinalizer.instance)
    assertSame(resource, counter.tryAcquire())
    counter.release()
    assertEquals(0, closes)
    counter.release()
    assertEquals(1, closes)
    assertNull(counter.tryAcquire())

    // With NoopFinalizer the last release leaves the resource open, so the count of closes stays
    // at 1.
    ReferenceCounter(resource, NoopFinalizer.instance).release()
    assertEquals(1, closes)
  }

  @Test
  fun imageReaderCapacityIs64LessTheReportedPipelineDepthOr10() {
    fun capacity(depth: Byte?): Int {
      val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
      if (depth != null) shadowOf(characteristics).set(CameraCharacteristics.REQUEST_PIPELINE_MAX_DEPTH, depth)
      return PipelineDepthConfig(Threads(), CameraPipe.Config(), CameraMetadata(characteristics), MemoryEstimator())
        .maxPipelineDepth
    }
    // The capacity is 64 minus the depth: 64 - 8 = 56; with no depth reported, 10 is assumed,
    // giving 54.
    assertEquals(56, capacity(8))
    assertEquals(54, capacity(null))
  }
}
