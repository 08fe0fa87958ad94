/*
 * Gives implementers default playback over a Media3 Player: they supply volume and mute state,
 * helpers convert player milliseconds to seconds, and fadeIn applies a target volume on the main
 * queue.
 */
package expo.modules.audio

import androidx.media3.common.C
import androidx.media3.common.Player
import expo.modules.kotlin.AppContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

interface AudioPlayerWrapper {
  val player: Player
  val appContext: AppContext?
  val isPlaying: Boolean
    get() = player.isPlaying
  val status: Map<*, *>
  val isMuted: Boolean
  val volume: Float
  val rate: Float
    get() = player.volume

  fun setVolume(volume: Float)

  fun setMuted(muted: Boolean)

  fun play() {
    player.play()
  }

  fun pause() {
    player.pause()
  }

  fun isLoaded(): Boolean

  fun getPositionSeconds(): Double {
    return player.currentPosition.toDouble() / 1000.0
  }

  fun getDurationSeconds(): Double {
    // C.TIME_UNSET marks an unknown duration.
    return if (player.duration != C.TIME_UNSET) player.duration.toDouble() / 1000.0 else 0.0
  }

  fun seekPlayer(seconds: Double) {
    // Truncates, so 1.2345 s seeks to 1234 ms.
    player.seekTo((seconds * 1000).toLong())
  }

  /**
   * Returns null and does nothing when there is no app context or main queue.
   */
  fun fadeIn(targetVolume: Float?): Job? {
    val appContext = this.appContext ?: return null
    val scope = appContext.mainQueue ?: return null

    return scope.launch {
      var to = 1f

      if (targetVolume != null) {
        to = targetVolume.coerceIn(0f, 1f)
      }

      // When muted, a positive target is still stored through setVolume, but the player stays at
      // 0.
      if (isMuted) {
        if (to > 0f) {
          setVolume(to)
        }
        player.setVolume(0f)
      } else {
        setVolume(to)
        player.setVolume(to)
      }
    }
  }
}
