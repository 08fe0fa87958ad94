/*
 * Checks small callable helpers against the video player, the shared ClipStore, thumbnails and the
 * track types. Each helper is invoked with its arguments packed in an array, and its result is
 * compared. The readers are fed values put into player.values first, so each reader's output shows
 * which key it reads.
 */
package expo.modules.video

import android.graphics.Bitmap
import expo.modules.video.player.VideoPlayer
import expo.modules.video.records.AudioTrack
import expo.modules.video.records.SubtitleTrack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.ClipStore

@RunWith(RobolectricTestRunner::class)
class VideoPiecesTest {
  @Test
  fun floatSetterSetsBothValuesAndReadersReadTheirs() {
    val player = VideoPlayer()
    // The receiver comes first in the argument array, then the value.
    PlayerFloatSetter()(arrayOf(player, 0.25f))
    assertEquals(0.25f to 0.25f, player.volume to player.userVolume)

    val names = listOf("metric", "output", "state", "status", "tracks", "unit")
    // Each key stores its own name plus "!", so a reader that reads the wrong key fails.
    names.forEach { player.values[it] = "$it!" }
    player.getProperty().value = "property!"
    val readers = listOf(
      PlayerMetricReader(), PlayerOutputReader(), PlayerStateReader(), PlayerStatusReader(), PlayerTrackReader(),
      PlayerUnitReader(), PlayerPropertyReader(),
    )
    // The readers follow the order of names, then the property reader reads the separate property.
    assertEquals((names + "property").map { "$it!" }, readers.map { it(arrayOf(player)) })
  }

  @Test
  fun initializerAndReleaserReachTheVideoManager() {
    PlayerInitializer()()
    // The initializer and the releaser switch the shared ClipStore instance on and off.
    assertTrue(ClipStore.instance.isInitialized)
    ClipStore.instance.config().size = 1024L
    // This reader takes no arguments and returns the config size just set.
    assertEquals(1024L, ConfigValueReader()(emptyArray()))
    PlayerReleaser()()
    assertFalse(ClipStore.instance.isInitialized)
  }

  @Test
  fun thumbnailReadersReadWidthAndHeight() {
    val thumbnail = VideoThumbnail(Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888))
    assertEquals(32 to 18, ThumbnailWidthReader()(arrayOf(thumbnail)) to ThumbnailHeightReader()(arrayOf(thumbnail)))
  }

  @Test
  fun classProvidersAnswerTheirTypes() {
    val types = listOf(AudioTrackClassProvider(), SubtitleTrackClassProvider(), DoubleClassProvider(), VideoPlayerClassProvider())
    // The two track types come back as nullable types; Double and VideoPlayer come back as
    // non-null ones.
    assertEquals(
      listOf(AudioTrack::class to true, SubtitleTrack::class to true, Double::class to false, VideoPlayer::class to false),
      types.map { it.classifier to it.isMarkedNullable },
    )
  }
}
