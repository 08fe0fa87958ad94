/*
 * Extracts a still frame from a local video and writes it as a WebP file in the app cache,
 * returning its file URI, pixel size and frame time to JavaScript. extract validates the options,
 * picks the cache file from the key and returns early when that file already decodes. Otherwise it
 * opens the source, clamps the time to the duration, grabs the nearest sync frame scaled to
 * maxWidth and encodes it. Once created, the retriever and the bitmap are released in finally.
 * Without a usable cacheKey the file name is a random UUID, so nothing is reused.
 */
package expo.modules.videothumbnail

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import androidx.core.net.toUri
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class VideoThumbnailModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("ExpoVideoThumbnail")

    // Returns true unconditionally on this platform.
    Function("isAvailable") {
      true
    }

    AsyncFunction("extractThumbnailAsync") { sourceUri: String, options: VideoThumbnailOptions ->
      val context = appContext.reactContext
        ?: throw IllegalStateException("VIDEO_THUMBNAIL_CONTEXT_UNAVAILABLE")
      extract(context, sourceUri, options)
    }
  }

  private fun extract(
    context: Context,
    sourceUri: String,
    options: VideoThumbnailOptions,
  ): Map<String, Any?> {
    // Each require throws IllegalArgumentException carrying the error code as its message.
    require(options.maxWidth > 0) { "VIDEO_THUMBNAIL_INVALID_MAX_WIDTH" }
    require(options.timeSeconds.isFinite()) { "VIDEO_THUMBNAIL_INVALID_TIME" }
    require(options.quality.isFinite() && options.quality > 0.0 && options.quality <= 1.0) {
      "VIDEO_THUMBNAIL_INVALID_QUALITY"
    }

    val outputFile = cacheFile(context, options.cacheKey)
    // A cache hit skips the retriever and reports the requested time clamped at zero, not the
    // frame time chosen on the first extraction.
    cachedResult(
      outputFile,
      requestedSeconds = max(0.0, options.timeSeconds),
    )?.let { return it }

    val retriever = MediaMetadataRetriever()
    var frame: Bitmap? = null
    try {
      setDataSource(retriever, context, sourceUri)
      // Duration metadata is in milliseconds, so "12500" becomes 12.5. Missing or unparsable text
      // gives null, which leaves the requested time unclamped.
      val durationSeconds = retriever
        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        ?.toDoubleOrNull()
        ?.let { it / 1000.0 }
      val frameSeconds = frameTimeSeconds(options.timeSeconds, durationSeconds)
      val frameTimeMicros = (frameSeconds * 1_000_000.0).toLong()

      // From API 27 the decoder scales the frame itself. Older devices decode at full size and
      // scale afterwards.
      frame = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
        val targetSize = targetDimensions(retriever, options.maxWidth)
        retriever.getScaledFrameAtTime(
          frameTimeMicros,
          MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
          targetSize.first,
          targetSize.second,
        )
      } else {
        retriever
          .getFrameAtTime(frameTimeMicros, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
          ?.let { scaleFrameIfNeeded(it, options.maxWidth) }
      } ?: throw IllegalStateException("VIDEO_THUMBNAIL_FRAME_UNAVAILABLE")

      // A file cut off by a failed encode would pass the cache's header check later, so it goes.
      runCatching {
        FileOutputStream(outputFile).use { output ->
          val quality = (options.quality * 100.0).toInt().coerceIn(1, 100)
          check(frame.compress(compressFormat(), quality, output)) {
            "VIDEO_THUMBNAIL_ENCODING_FAILED"
          }
        }
      }.onFailure { outputFile.delete() }.getOrThrow()

      return mapOf(
        "uri" to Uri.fromFile(outputFile).toString(),
        "width" to frame.width,
        "height" to frame.height,
        "timeSeconds" to frameSeconds,
      )
    } finally {
      // The frame may be a scaled copy, and scaleFrameIfNeeded has already recycled the original.
      frame?.recycle()
      retriever.release()
    }
  }

  private fun cacheFile(context: Context, cacheKey: String?): File {
    val directory = File(context.cacheDir, "dinox-video-thumbnails")
    if (!directory.exists() && !directory.mkdirs()) {
      throw IllegalStateException("VIDEO_THUMBNAIL_CACHE_DIRECTORY_FAILED")
    }

    // "clip 1/a.mp4" becomes "clip-1-a.mp4". Keys that sanitize to the same text share one file.
    val identifier = cacheKey
      ?.replace(Regex("[^A-Za-z0-9._-]+"), "-")
      ?.trim('-')
      ?.take(120)
      ?.takeIf { it.isNotEmpty() }
      ?: UUID.randomUUID().toString()
    return File(directory, "$identifier.webp")
  }

  private fun cachedResult(
    outputFile: File,
    requestedSeconds: Double,
  ): Map<String, Any?>? {
    if (!outputFile.exists()) return null

    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(outputFile.path, bounds)
    // Non-positive bounds mean the file does not decode as an image. It is deleted so the next
    // call writes it again.
    if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
      outputFile.delete()
      return null
    }

    return mapOf(
      "uri" to Uri.fromFile(outputFile).toString(),
      "width" to bounds.outWidth,
      "height" to bounds.outHeight,
      "timeSeconds" to requestedSeconds,
    )
  }

  private fun frameTimeSeconds(requestedSeconds: Double, durationSeconds: Double?): Double {
    val requested = max(0.0, requestedSeconds)
    val duration = durationSeconds?.takeIf { it.isFinite() && it > 0.0 } ?: return requested
    // Stopping 0.05 s short of the end keeps the request inside the stream. A request of 20 on a
    // 10 s video gives 9.95, and a 0.03 s video gives 0.
    return min(requested, max(0.0, duration - 0.05))
  }

  private fun scaleFrameIfNeeded(bitmap: Bitmap, maxWidth: Int): Bitmap {
    // The longer edge is limited, so 1920x1080 with maxWidth 480 has scale 4 and becomes 480x270.
    val scale = max(bitmap.width, bitmap.height).toFloat() / maxWidth.toFloat()
    if (scale <= 1f) return bitmap

    val scaled = Bitmap.createScaledBitmap(
      bitmap,
      (bitmap.width / scale).toInt().coerceAtLeast(1),
      (bitmap.height / scale).toInt().coerceAtLeast(1),
      true,
    )
    // createScaledBitmap can return its input, which must not be recycled while it is returned.
    if (scaled !== bitmap) {
      bitmap.recycle()
    }
    return scaled
  }

  @Suppress("DEPRECATION")
  private fun targetDimensions(
    retriever: MediaMetadataRetriever,
    maxWidth: Int,
  ): Pair<Int, Int> {
    val width = retriever
      .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
      ?.toIntOrNull()
      ?.coerceAtLeast(1)
      ?: maxWidth
    val height = retriever
      .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
      ?.toIntOrNull()
      ?.coerceAtLeast(1)
      ?: maxWidth
    // mod(360) maps -90 to 270.
    val rotation = retriever
      .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
      ?.toIntOrNull()
      ?.mod(360)
    // With rotation 90 or 270 the sides swap. For example, 1920x1080 at 90 with maxWidth 480
    // becomes 1080x1920 and then 270x480.
    val storedWidth = if (rotation == 90 || rotation == 270) height else width
    val storedHeight = if (rotation == 90 || rotation == 270) width else height
    // Capping at 1.0 keeps small videos from being upscaled.
    val scale = min(1.0, maxWidth.toDouble() / max(storedWidth, storedHeight).toDouble())

    return Pair(
      (storedWidth * scale).roundToInt().coerceAtLeast(1),
      (storedHeight * scale).roundToInt().coerceAtLeast(1),
    )
  }

  private fun setDataSource(
    retriever: MediaMetadataRetriever,
    context: Context,
    sourceUri: String,
  ) {
    val value = sourceUri.trim()
    require(value.isNotEmpty()) { "VIDEO_THUMBNAIL_LOCAL_SOURCE_REQUIRED" }

    val uri = value.toUri()
    // A string without a scheme is treated as a plain path. Other schemes, such as http, are
    // rejected.
    when (uri.scheme?.lowercase()) {
      "file" -> {
        val path = uri.path ?: throw IllegalArgumentException("VIDEO_THUMBNAIL_INVALID_FILE_URI")
        // Checking existence first reports a missing file with its own code before the retriever
        // is involved.
        require(File(path).exists()) { "VIDEO_THUMBNAIL_SOURCE_MISSING" }
        retriever.setDataSource(path)
      }
      "android.resource", "content" -> retriever.setDataSource(context, uri)
      null -> {
        require(File(value).exists()) { "VIDEO_THUMBNAIL_SOURCE_MISSING" }
        retriever.setDataSource(value)
      }
      else -> throw IllegalArgumentException("VIDEO_THUMBNAIL_LOCAL_SOURCE_REQUIRED")
    }
  }

  /**
   * WEBP_LOSSY exists from API 30, and older levels use the deprecated WEBP constant. Both match
   * the .webp name from cacheFile.
   */
  private fun compressFormat(): Bitmap.CompressFormat =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      Bitmap.CompressFormat.WEBP_LOSSY
    } else {
      @Suppress("DEPRECATION")
      Bitmap.CompressFormat.WEBP
    }
}
