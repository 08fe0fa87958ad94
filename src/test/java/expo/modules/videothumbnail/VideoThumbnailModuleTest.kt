/*
 * Runs extractThumbnailAsync from ExpoVideoThumbnail on real videos that ffmpeg makes in a
 * temporary folder. Native graphics let the written images decode. video builds a 2 s test clip,
 * optionally copies it with rotate metadata, and registers the result through ModulesHost before
 * returning it. The tests check scaling, time clamping, the WebP output, rotation, cache-key hits
 * and the error codes for bad options and sources.
 */
package expo.modules.videothumbnail

import android.graphics.BitmapFactory
import android.net.Uri
import example.ModulesHost
import expo.modules.ExpoModulesPackageList
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.ModuleRegistry
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VideoThumbnailModuleTest {
  @get:Rule val folder = TemporaryFolder()
  private val registry =
    ModuleRegistry(AppContext(RuntimeEnvironment.getApplication()), ExpoModulesPackageList.getModulesList())

  /** A real 2 s, 640x360 H.264 video made by ffmpeg, registered with the device's decoder as the host does. */
  private fun video(rotate: Int = 0): File {
    val file = File(folder.root, "clip.mp4")
    // The clip is a generated test pattern at 10 frames per second, encoded with libx264.
    ffmpeg("-f", "lavfi", "-i", "testsrc=size=640x360:rate=10:duration=2", "-c:v", "libx264", "-pix_fmt", "yuv420p", file.path)
    // ffmpeg writes the rotation of the display when it copies the stream.
    val rotated = File(folder.root, "clip-$rotate.mp4")
    // The copy keeps the encoded stream and changes only the rotate tag.
    if (rotate != 0) ffmpeg("-i", file.path, "-c", "copy", "-metadata:s:v:0", "rotate=$rotate", rotated.path)
    return (if (rotate != 0) rotated else file).also { ModulesHost.registerVideo(it) }
  }

  private fun ffmpeg(vararg args: String) =
    assertEquals(0, ProcessBuilder(listOf("ffmpeg", "-v", "error", "-y") + args).inheritIO().start().waitFor())

  private fun extract(source: String, options: Map<String, Any?>) =
    registry.call("ExpoVideoThumbnail", "extractThumbnailAsync", listOf(source, options))

  @Suppress("UNCHECKED_CAST")
  private fun thumbnail(source: String, options: Map<String, Any?>) = extract(source, options).value as Map<String, Any?>

  @Test
  fun extractThumbnailWritesTheFrameAtTheClampedTimeScaledToMaxWidth() {
    // The source is given as a file URI here and as a plain path in the other tests.
    val result = thumbnail(Uri.fromFile(video()).toString(), mapOf("maxWidth" to 160, "timeSeconds" to 9, "quality" to 0.8))
    assertEquals(160, result["width"])
    // 640x360 scaled to a width of 160 keeps the ratio: 360 × 160 / 640 = 90.
    assertEquals(90, result["height"])
    // A 9 s request on a 2 s clip comes back clamped to 1.95.
    assertEquals(1.95, result["timeSeconds"] as Double, 1e-9)
    val file = File(Uri.parse(result["uri"] as String).path!!)
    val bytes = file.readBytes()
    // The file is WebP: it starts with "RIFF" and has "WEBP" at byte 8.
    assertEquals("RIFF" to "WEBP", String(bytes, 0, 4) to String(bytes, 8, 4))
    val image = BitmapFactory.decodeFile(file.path)
    assertEquals(160 to 90, image.width to image.height)
  }

  @Test
  fun rotatedVideoIsBoundedOnItsLongerSideAndACacheKeyHitReturnsTheCachedFile() {
    val path = video(rotate = 90).path
    val first = thumbnail(path, mapOf("maxWidth" to 160, "cacheKey" to "note 1/clip"))
    // Rotated by 90, the frame is 360x640, so maxWidth bounds the longer side: 160 high and 90
    // wide.
    assertEquals(90 to 160, first["width"] to first["height"])
    // In the cached file's name, the key's space and slash become hyphens.
    assertEquals("note-1-clip.webp", File(Uri.parse(first["uri"] as String).path!!).name)
    val again = thumbnail(path, mapOf("maxWidth" to 64, "cacheKey" to "note 1/clip"))
    // The same cache key returns the first file and size, even with a smaller maxWidth.
    assertEquals(first["uri"] to (90 to 160), again["uri"] to (again["width"] to again["height"]))
  }

  @Test
  fun badOptionsAndSourcesAreRejectedWithTheirCodes() {
    val path = video().path
    // A quality of 1.5 is out of range.
    assertEquals("VIDEO_THUMBNAIL_INVALID_QUALITY", extract(path, mapOf("quality" to 1.5)).message)
    assertEquals("VIDEO_THUMBNAIL_INVALID_MAX_WIDTH", extract(path, mapOf("maxWidth" to 0)).message)
    // A remote source is refused, and a missing local file has its own code.
    assertEquals("VIDEO_THUMBNAIL_LOCAL_SOURCE_REQUIRED", extract("https://example.com/a.mp4", emptyMap()).message)
    assertEquals("VIDEO_THUMBNAIL_SOURCE_MISSING", extract("$path.missing", emptyMap()).message)
  }
}
