// Stand-ins for CameraPipe's media types (androidx.camera.camera2.pipe.media), which no registry here serves, under
// the names that app.camera gives them: the finalizer a ReferenceCounter runs, a frame's state, the image sources.
package app.camera

/** Disposes of a value once nothing references it any more. */
fun interface Finalizer {
  fun release(resource: Any?)
}

interface FrameState

interface PipelineDepthSource
