/*
 * Tests the default members of the AudioPlayerWrapper interface against a fake media3 Player.
 * Recorded builds that Player as a dynamic proxy. Position, duration and volume are answered from
 * its fields, setVolume writes the field, and every other call is logged as its name plus its
 * argument list. Wrapper fills in only the members the interface leaves abstract. It keeps its own
 * chosen volume apart from the player's, so a test can compare the two.
 */
package expo.modules.audio

import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.Player
import expo.modules.kotlin.AppContext
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AudioPlayerWrapperTest {
  /** A media3 Player that records the calls it takes and answers from its fields. */
  private class Recorded {
    val calls = mutableListOf<String>()
    var volume = 1f
    /**
     * It starts as C.TIME_UNSET, so the first duration read shows how an unknown length comes out
     * (0.0 below).
     */
    var duration = C.TIME_UNSET
    /**
     * Unlisted methods are logged and answer null.
     */
    val player = Proxy.newProxyInstance(Player::class.java.classLoader, arrayOf(Player::class.java)) { _, method, args ->
      when (method.name) {
        "getCurrentPosition" -> 1500L
        "getDuration" -> duration
        "getVolume" -> volume
        "setVolume" -> { volume = args[0] as Float; null }
        else -> { calls += method.name + (args?.toList() ?: ""); null }
      }
    } as Player
  }

  private class Wrapper(override val player: Player, override val isMuted: Boolean) : AudioPlayerWrapper {
    override val appContext = AppContext(RuntimeEnvironment.getApplication())
    override val status: Map<*, *> = emptyMap<String, Any>()
    /**
     * It starts at 0.5, so a test can tell whether fadeIn replaced it.
     */
    private var chosen = 0.5f
    override val volume get() = chosen
    override fun setVolume(volume: Float) { chosen = volume }
    override fun setMuted(muted: Boolean) {}
    override fun isLoaded() = true
  }

  @Test
  fun playPauseSeekAndTimesInSeconds() {
    val recorded = Recorded()
    val wrapper = Wrapper(recorded.player, isMuted = false)
    wrapper.play()
    wrapper.pause()
    wrapper.seekPlayer(1.2345)
    // seekPlayer takes seconds and the Player gets milliseconds. 1.2345 s arrives as 1234, so the
    // extra half millisecond is not rounded up.
    assertEquals(listOf("play", "pause", "seekTo[1234]"), recorded.calls)
    // The proxy's 1500 ms reads as 1.5 s.
    assertEquals(1.5, wrapper.getPositionSeconds(), 0.0)
    assertEquals(0.0, wrapper.getDurationSeconds(), 0.0)
    // Once the duration is known, 3000 ms reads as 3.0 s.
    recorded.duration = 3000L
    assertEquals(3.0, wrapper.getDurationSeconds(), 0.0)
  }

  @Test
  fun fadeInClampsTheTargetOnTheMainQueueAndKeepsMutedSilent() {
    val loud = Recorded()
    val wrapper = Wrapper(loud.player, isMuted = false)
    wrapper.fadeIn(2f)
    shadowOf(Looper.getMainLooper()).idle()
    // The target 2 is clamped to 1. Only after the main looper runs the posted work do the wrapper
    // and the player both stand at 1.
    assertEquals(1f to 1f, wrapper.volume to loud.volume)

    val quiet = Recorded()
    val muted = Wrapper(quiet.player, isMuted = true)
    muted.fadeIn(0.3f)
    shadowOf(Looper.getMainLooper()).idle()
    // When muted, the wrapper keeps the requested 0.3, but the player's volume goes to 0.
    assertEquals(0.3f to 0f, muted.volume to quiet.volume)
  }
}
