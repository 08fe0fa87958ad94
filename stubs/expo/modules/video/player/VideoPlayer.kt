// Stand-in for expo-video's VideoPlayer (npm package expo-video: Kotlin source only, over media3 and the Expo and React
// Native runtimes). Plays nothing: it holds the values that expo.modules.video sets and reads, under their names.
package expo.modules.video.player

import kotlinx.coroutines.flow.MutableStateFlow

class VideoPlayer {
  /** Set together by the float setter: the volume and the volume the user chose. */
  var volume = 1f
    private set
  var userVolume = 1f
    private set

  /** What the readers read, by name ("metric", "output", "state", "status", "tracks", "unit"). */
  val values = mutableMapOf<String, Any?>()
  private val property = MutableStateFlow<Any?>(null)

  fun setFloatValue(value: Float) {
    volume = value
  }

  fun setLinkedFloatValue(value: Float) {
    userVolume = value
  }

  fun getMetric() = values["metric"]

  fun getOutput() = values["output"]

  fun getProperty(): MutableStateFlow<Any?> = property

  fun getState() = values["state"]

  fun getStatus() = values["status"]

  fun getTracks() = values["tracks"]

  fun getUnit() = values["unit"]
}
