/*
 * Robolectric tests for VoiceRecorder, which records into the "voices" folder under the app's
 * files directory. A shadow MediaRecorder writes a few bytes on start so that a file exists, and
 * the shadow clock sets the duration. Stopping returns the file path and the duration in seconds,
 * and refuses with a code when nothing is recording, when the file is gone or when the recording
 * is too short.
 */
package app.dalvator

import android.media.MediaRecorder
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [VoiceRecorderTest.Microphone::class])
class VoiceRecorderTest {
  /** A recorder that, once started, has written some audio to its output file. */
  @Implements(MediaRecorder::class)
  class Microphone : ShadowMediaRecorder() {
    @Implementation
    override fun start() {
      super.start()
      // A few bytes make the output file exist as a real recording would, and last lets a test
      // delete it.
      File(outputPath).writeBytes(ByteArray(8))
      last = File(outputPath)
    }

    companion object {
      /**
       * Shared across tests; it holds the output file of the most recent start.
       */
      var last: File? = null
    }
  }

  private val context = RuntimeEnvironment.getApplication()
  private val recorder = VoiceRecorder(context)

  @Test
  fun recordingIsSavedToVoicesWithItsDuration() {
    recorder.start()
    assertTrue(recorder.isRecording())
    // Starting again while recording fails with its code.
    assertEquals("FLOATING_NOTE_RECORDING_ALREADY_STARTED", runCatching { recorder.start() }.exceptionOrNull()?.message)
    ShadowSystemClock.advanceBy(Duration.ofMillis(1500))

    val result = recorder.stop()
    assertFalse(recorder.isRecording())
    // The duration comes from the system clock: 1500 ms gives 1.5 s.
    assertEquals(1.5, result.durationSec, 0.0)
    val file = File(result.filePath)
    // Recordings are saved as .m4a files in the "voices" folder under the app's files directory.
    assertEquals(File(context.filesDir, "voices"), file.parentFile)
    assertTrue(file.name.endsWith(".m4a") && file.exists())
  }

  @Test
  fun shortOrMissingRecordingsAreRefusedWithTheirCodes() {
    assertEquals("FLOATING_NOTE_RECORDING_NOT_ACTIVE", runCatching { recorder.stop() }.exceptionOrNull()?.message)

    recorder.start()
    // Deleting the output makes the recording end without a file.
    Microphone.last!!.delete()
    ShadowSystemClock.advanceBy(Duration.ofMillis(1500))
    assertEquals("FLOATING_NOTE_RECORDING_FILE_MISSING", runCatching { recorder.stop() }.exceptionOrNull()?.message)

    // A failed stop still ends the recording, so a new start is allowed.
    recorder.start()
    ShadowSystemClock.advanceBy(Duration.ofMillis(699))
    // 699 ms is refused as too short.
    assertEquals("FLOATING_NOTE_RECORDING_TOO_SHORT", runCatching { recorder.stop() }.exceptionOrNull()?.message)
    // A recording that is too short has its file deleted, and the recorder stops.
    assertFalse(Microphone.last!!.exists())
    assertFalse(recorder.isRecording())
  }
}
