// Stand-ins for CameraPipe-side types (androidx.camera:camera-camera2-pipe, which no registry here serves) under the
// names that app.session gives them: the tracer that ResourceTracker calls and the request it takes.
package app.core

fun interface Tracer {
  fun trace()

  companion object {
    /** Traces nothing: there is no system trace to write to here. */
    @JvmField val DEFAULT = Tracer {}
  }
}

interface UiState
