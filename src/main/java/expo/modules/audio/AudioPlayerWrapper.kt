package expo.modules.audio

import Fi.k_2
import Vf.d_2
import Xj.C0
import Xj.i_2
import p4.V_2

interface AudioPlayerWrapper {
  val player: V_2
  val appContext: d_2?
  val isPlaying: Boolean
    get() = player.p()
  val status: Map<*, *>
  val isMuted: Boolean
  val volume: Float
  val rate: Float
    get() = player.m()

  fun setVolume(volume: Float)

  fun setMuted(muted: Boolean)

  fun play() {
    player.c()
  }

  fun pause() {
    player.pause()
  }

  fun isLoaded(): Boolean

  fun getPositionSeconds(): Double {
    // The position is in milliseconds; for example, 1500 becomes 1.5.
    return player.R0().toDouble() / 1000.0
  }

  fun getDurationSeconds(): Double {
    // -9223372036854775807 marks an unknown duration.
    return if (player.getDuration() != -9223372036854775807L) player.getDuration().toDouble() / 1000.0 else 0.0
  }

  fun seekPlayer(seconds: Double) {
    // This truncates toward zero, so 1.2345 seconds becomes 1234 ms.
    player.o((seconds * 1000).toLong())
  }

  fun fadeIn(targetVolume: Float?): C0? {
    val appContext = this.appContext ?: return null
    // Without a context or scope, no coroutine starts and the caller gets null.
    val scope = appContext.x() ?: return null

    return i_2.d(scope) {
      var to = 1f

      if (targetVolume != null) {
        // The target is clamped to 0..1. When none is given, it defaults to full volume 1.
        to = k_2.o(targetVolume, 0f, 1f)
      }

      if (isMuted) {
        if (to > 0f) {
          setVolume(to)
        }
        player.i(0f)
      } else {
        setVolume(to)
        player.i(to)
      }
    }
  }
}
