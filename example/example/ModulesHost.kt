// The host's part for the app's Expo modules (video thumbnails): the device's media decoder. `--video FILE`
// registers, for a real video file, what MediaMetadataRetriever reads from it on a device (duration, size, rotation,
// and its frames, decoded when asked for), with Robolectric's ShadowMediaMetadataRetriever; Debian's ffmpeg reads
// the file.
package example

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File

object ModulesHost : HostExtension {
  override fun option(args: List<String>, i: Int): Int {
    if (args[i] != "--video") return 0
    registerVideo(File(args[i + 1]))
    return 2
  }

  /** Registers [file] under its absolute path, as `file:` URIs and bare paths open it. */
  fun registerVideo(file: File) {
    val path = file.absolutePath
    val probe = run(
      "ffprobe", "-v", "error", "-select_streams", "v:0", "-of", "default=nw=1",
      "-show_entries", "stream=width,height:stream_side_data=rotation:format=duration", path
    ).decodeToString().lines().filter { '=' in it }.associate { it.substringBefore('=') to it.substringAfter('=') }
    probe["duration"]?.toDoubleOrNull()?.let {
      ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "${(it * 1000).toLong()}")
    }
    probe["width"]?.let { ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, it) }
    probe["height"]?.let { ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, it) }
    // ffmpeg's display rotation turns counterclockwise; Android's is clockwise.
    val rotation = (-(probe["rotation"]?.toDoubleOrNull()?.toInt() ?: 0)).mod(360)
    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "$rotation")
    // The shadow looks scaled frames up by "<time µs>_<width>x<height>"; this map decodes each when it is asked for.
    @Suppress("UNCHECKED_CAST")
    val scaledFrames = ShadowMediaMetadataRetriever::class.java.getDeclaredField("scaledFrames")
      .apply { isAccessible = true }.get(null) as MutableMap<DataSource, Map<String, Bitmap>>
    scaledFrames[DataSource.toDataSource(path)] = DecodedFrames(path)
  }

  private class DecodedFrames(private val path: String) : HashMap<String, Bitmap>() {
    override fun get(key: String): Bitmap? {
      val (micros, width, height) = Regex("""(\d+)_(\d+)x(\d+)""").matchEntire(key)?.destructured ?: return null
      // The sync frame at or before the time (the module asks for OPTION_CLOSEST_SYNC), upright (ffmpeg applies the
      // rotation) and scaled to the size asked for, as a device's decoder gives it.
      val png = run(
        "ffmpeg", "-v", "error", "-noaccurate_seek", "-ss", "${micros}us", "-i", path, "-frames:v", "1",
        "-vf", "scale=$width:$height", "-f", "image2pipe", "-c:v", "png", "-"
      )
      return BitmapFactory.decodeByteArray(png, 0, png.size)
    }
  }

  private fun run(vararg command: String): ByteArray {
    val process = ProcessBuilder(*command).redirectError(ProcessBuilder.Redirect.INHERIT).start()
    return process.inputStream.use { it.readBytes() }.also { process.waitFor() }
  }
}
