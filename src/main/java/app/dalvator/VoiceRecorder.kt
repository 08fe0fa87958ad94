/*
 * Records microphone audio to an MPEG-4 AAC file under filesDir/voices and reports its start time,
 * length and path. start configures and starts a MediaRecorder, and only after that succeeds are
 * recorder, outputFile and both start timestamps set, which is the shared state isRecording reads.
 * A session ends either with stop, which returns a DalvaTorRecordingResult or throws, or with
 * cancel, which discards the file. Every end path clears the fields back to null and zero, so
 * start can run again afterwards.
 */
package app.dalvator

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import android.os.SystemClock

import java.io.File
import java.io.IOException

class VoiceRecorder(
    private val context: Context,
) {
    private var outputFile: File? = null
    private var recorder: MediaRecorder? = null
    /**
     * Monotonic clock reading used for the duration; startTimeMillis is wall-clock time used only
     * for the reported start.
     */
    private var startElapsedMillis: Long = 0L
    private var startTimeMillis: Long = 0L

    /**
     * Releases without calling MediaRecorder.stop and deletes the file; when nothing is recording
     * it only resets fields that are already clear.
     */
    fun cancel() {
        cleanup(deleteFile = true)
    }

    fun getElapsedMillis(): Long {
        return if (!isRecording()) {
            0L
        } else {
            (SystemClock.elapsedRealtime() - startElapsedMillis).coerceAtLeast(0L)
        }
    }

    /**
     * Both conditions are needed: start sets them together after a successful start, and every
     * failure or end path clears them.
     */
    fun isRecording(): Boolean = recorder != null && startElapsedMillis > 0L

    @Throws(IOException::class)
    fun start() {
        // A second start while recording throws IllegalStateException from check, leaving the
        // running session untouched.
        check(!isRecording()) { "FLOATING_NOTE_RECORDING_ALREADY_STARTED" }

        val nextOutputFile = createOutputFile()
        val nextRecorder = createRecorder()
        try {
            // MediaRecorder expects source, then format, then encoder and its settings, then
            // output file, prepare and start; calls out of order throw IllegalStateException. The
            // settings give 16 kHz mono at 64 kbps.
            nextRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            nextRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            nextRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            nextRecorder.setAudioChannels(1)
            nextRecorder.setAudioSamplingRate(16_000)
            nextRecorder.setAudioEncodingBitRate(64_000)
            nextRecorder.setOutputFile(nextOutputFile.absolutePath)
            nextRecorder.prepare()
            nextRecorder.start()

            // Fields are set only after start succeeds, so a throw above leaves isRecording false.
            recorder = nextRecorder
            outputFile = nextOutputFile
            startTimeMillis = System.currentTimeMillis()
            startElapsedMillis = SystemClock.elapsedRealtime()
        } catch (error: Exception) {
            // Releases the half-built recorder and deletes any partial file before rethrowing the
            // original exception.
            nextRecorder.release()
            nextOutputFile.takeIf(File::exists)?.delete()
            outputFile = null
            startTimeMillis = 0L
            startElapsedMillis = 0L
            throw error
        }
    }

    fun stop(): DalvaTorRecordingResult {
        val activeRecorder = recorder ?: error("FLOATING_NOTE_RECORDING_NOT_ACTIVE")
        val activeOutputFile = outputFile ?: error("FLOATING_NOTE_RECORDING_FILE_MISSING")
        // Duration is read before stopping, so the time stop itself takes is not counted.
        val durationMillis = getElapsedMillis()
        val resolvedStartTime =
            startTimeMillis.takeIf { it > 0L } ?: (System.currentTimeMillis() - durationMillis)

        try {
            activeRecorder.stop()
        } catch (error: RuntimeException) {
            cleanup(deleteFile = true)
            throw IllegalStateException("FLOATING_NOTE_RECORDING_STOP_FAILED", error)
        } finally {
            // On the failure path cleanup has already released and nulled recorder, so this
            // identity check keeps it from being released twice.
            if (recorder === activeRecorder) {
                activeRecorder.release()
                recorder = null
            }
        }

        outputFile = null
        startTimeMillis = 0L
        startElapsedMillis = 0L

        if (!activeOutputFile.exists()) {
            error("FLOATING_NOTE_RECORDING_FILE_MISSING")
        }

        // Recordings under 700 ms are discarded: 650 ms deletes the file and throws, while 1500 ms
        // is reported as 1.5 seconds.
        if (durationMillis < 700L) {
            activeOutputFile.delete()
            error("FLOATING_NOTE_RECORDING_TOO_SHORT")
        }

        return DalvaTorRecordingResult(
            resolvedStartTime,
            durationMillis / 1000.0,
            activeOutputFile.absolutePath,
        )
    }

    private fun createOutputFile(): File {
        val directory = File(context.filesDir, "voices")
        if (!directory.exists()) {
            directory.mkdirs()
        }
        // The file name carries the current wall-clock millis.
        return File(directory, "floating-note-${System.currentTimeMillis()}.m4a")
    }

    private fun createRecorder(): MediaRecorder {
        // On API 31 and above, the recorder is built from context. Older releases use the
        // deprecated constructor.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            MediaRecorder(context)
        } else {
            @Suppress("DEPRECATION")
            MediaRecorder()
        }
    }

    /**
     * Swallows release and delete failures so that the fields are always reset afterwards.
     */
    private fun cleanup(deleteFile: Boolean) {
        try {
            recorder?.release()
        } catch (e: Exception) {
            // Best effort cleanup.
        } finally {
            recorder = null
        }

        if (deleteFile) {
            try {
                outputFile?.takeIf(File::exists)?.delete()
            } catch (e: Exception) {
                // Best effort cleanup.
            }
        }

        outputFile = null
        startTimeMillis = 0L
        startElapsedMillis = 0L
    }
}
