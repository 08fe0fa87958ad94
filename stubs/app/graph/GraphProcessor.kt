// Stand-in for CameraPipe's GraphProcessor (androidx.camera:camera-camera2-pipe, which no registry here serves):
// what takes the requests that PendingFlush hands on.
package app.graph

fun interface GraphProcessor {
  fun process(requests: List<*>)
}
