// Stand-in for expo-video's video manager (npm package expo-video: Kotlin source only), under the name that
// expo.modules.video gives it: whether the players' host is up, and the video cache's configured value.
package store

class ClipStore private constructor() {
  var isInitialized = false
    private set
  private val config = Config()

  fun initialize() {
    isInitialized = true
  }

  fun release() {
    isInitialized = false
  }

  fun config() = config

  class Config(var size: Long = 0L) {
    fun value() = size
  }

  companion object {
    val instance = ClipStore()
  }
}
