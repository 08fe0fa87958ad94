/*
 * Exposes on-device OCR and document image processing to JavaScript as an Expo module named
 * ExpoPaddleOcr. recognizeImage resolves an Android context, turns the URI into a reopenable
 * stream source, lazily creates a single shared PaddleOCR engine, then decodes, recognizes and
 * maps boxes back to source-image coordinates. The three document functions read the whole image
 * into memory and hand it to DocumentImageProcessor. Two of them then write the returned image
 * bytes to cache files and return file URIs. Two mutexes share the engine safely: one guards its
 * creation, and the other serializes recognition with its release on destroy.
 */
package expo.paddleocr

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import com.brirerex.ocr.EngineConfig
import com.brirerex.ocr.PaddleOCR
import com.brirerex.ocr.PaddleOCRConfig
import com.brirerex.ocr.model.OCRError
import com.brirerex.ocr.model.OCRRunResult
import com.brirerex.ocr.util.BitmapUtils
import com.brirerex.ocr.util.DocumentImageProcessor
import com.brirerex.ocr.util.OpenCVUtils
import expo.modules.kotlin.functions.Coroutine
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class PaddleOcrModule : Module() {
  /**
   * Held only while creating the engine in ensureOcrEngine.
   */
  private val engineMutex = Mutex()
  /**
   * Held around every recognize call and around release in OnDestroy, so the two never overlap.
   */
  private val recognitionMutex = Mutex()
  /**
   * Only launched from OnDestroy to release the engine off the caller's thread. SupervisorJob
   * keeps one failed child from cancelling the scope before the final cancel.
   */
  private val moduleScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  /**
   * Written under engineMutex or during destroy and read without a lock, so the field is volatile
   * for cross-thread visibility.
   */
  @Volatile
  private var ocrEngine: PaddleOCR? = null

  override fun definition() = ModuleDefinition {
    Name("ExpoPaddleOcr")

    Function("isAvailable") {
      true
    }

    // The timestamp is taken before context resolution and engine creation, so on a first call
    // wallClockMs includes engine creation time.
    AsyncFunction("recognizeImage") Coroutine { rawUri: String ->
      val startedAt = SystemClock.elapsedRealtime()
      val context = resolveContext()
      val imageSource = createImageSource(context, rawUri)
      val ocr = ensureOcrEngine(context)
      recognizeImage(ocr, imageSource, startedAt)
    }

    // Null options become an empty map. The detection result is returned as is, with no files
    // written, unlike processDocumentImage and cleanDocumentMarks.
    AsyncFunction("detectDocument") Coroutine { rawUri: String, options: Map<String, Any?>? ->
      val context = resolveContext()
      initOpenCv(context)
      val imageBytes = readImageBytes(context, rawUri)
      withContext(Dispatchers.IO) {
        DocumentImageProcessor.detect(imageBytes, options ?: emptyMap())
      }
    }

    // The processor's payload has its image bytes swapped for a cache file URI under the "scan"
    // prefix before returning to JavaScript.
    AsyncFunction("processDocumentImage") Coroutine { rawUri: String, options: Map<String, Any?>? ->
      val context = resolveContext()
      initOpenCv(context)
      val imageBytes = readImageBytes(context, rawUri)
      withContext(Dispatchers.IO) {
        DocumentImageProcessor.process(imageBytes, options ?: emptyMap())
      }.let { payload ->
        saveResultFiles(context, payload.toPayload(), "scan")
      }
    }

    AsyncFunction("cleanDocumentMarks") Coroutine { rawUri: String, options: Map<String, Any?>? ->
      val context = resolveContext()
      initOpenCv(context)
      val imageBytes = readImageBytes(context, rawUri)
      withContext(Dispatchers.IO) {
        DocumentImageProcessor.cleanMarks(imageBytes, options ?: emptyMap())
      }.let { payload ->
        saveResultFiles(context, payload.toPayload(), "clean")
      }
    }

    // The field is cleared first, so a new call after destroy would create a fresh engine instead
    // of using the one being released. The scope is cancelled in either branch, and only after
    // release finishes when there is an engine.
    OnDestroy {
      val ocr = ocrEngine
      ocrEngine = null
      if (ocr != null) {
        moduleScope.launch {
          try {
            // Waits for a recognition running on the engine, so its native memory is not freed
            // under it.
            recognitionMutex.withLock { ocr.release() }
          } finally {
            moduleScope.cancel()
          }
        }
      } else {
        moduleScope.cancel()
      }
    }
  }

  /**
   * Prefers the React context's application context and falls back to the current activity's. It
   * throws if neither exists.
   */
  private fun resolveContext(): Context {
    appContext.reactContext?.applicationContext?.let { return it }
    return appContext.currentActivity?.applicationContext
      ?: throw IllegalStateException("ExpoPaddleOcr requires a valid Android context")
  }

  private suspend fun ensureOcrEngine(context: Context): PaddleOCR {
    // Double-checked init. The @Volatile read skips the lock once the engine exists, and the
    // re-check under engineMutex means concurrent first calls create only one engine.
    ocrEngine?.let { return it }
    return engineMutex.withLock {
      ocrEngine?.let { return@withLock it }
      initOpenCv(context)
      // The field is set only after create returns, so if creation throws, the field stays null
      // and the next call tries again.
      PaddleOCR.create(
        context = context,
        config =
          PaddleOCRConfig(
            maxSideLen = 1280,
            detLimitType = "max",
            detLimitSideLen = 1280,
            maxCandidates = 1000,
            recBatchSize = 6
          ),
        engineConfig =
          EngineConfig(
            classifierBatchSize = 4
          ),
        modelDetPath = "models/det/inference.onnx",
        modelRecPath = "models/rec/inference.onnx",
        dictPath = "models/rec/inference.yml"
      ).also { ocrEngine = it }
    }
  }

  /**
   * Called on every request that needs OpenCV. When init returns false, OpenCVUtils.lastError, if
   * present, is appended to the exception message.
   */
  private fun initOpenCv(context: Context) {
    if (!OpenCVUtils.init(context)) {
      val detail = OpenCVUtils.lastError?.let { ": $it" } ?: ""
      throw IllegalStateException("PaddleOCR OpenCV initialization failed$detail")
    }
  }

  /**
   * Loads the entire image into a byte array. The use block closes the stream even if reading
   * fails.
   */
  private suspend fun readImageBytes(
    context: Context,
    rawUri: String
  ): ByteArray = withContext(Dispatchers.Default) {
    createImageSource(context, rawUri).openStream().use { input ->
      input.readBytes()
    }
  }

  /**
   * Mutates and returns the same payload map. The raw bytes are removed, so they never cross to
   * JavaScript, and only URIs and the remaining fields are sent.
   */
  private suspend fun saveResultFiles(
    context: Context,
    payload: MutableMap<String, Any?>,
    prefix: String
  ): MutableMap<String, Any?> = withContext(Dispatchers.Default) {
    val imageBytes = payload.remove("imageData") as? ByteArray
      ?: throw IllegalStateException("Native image processor did not return image data")
    // A missing mimeType defaults to JPEG. Any type other than image/png gets a .jpg extension.
    val mimeType = payload["mimeType"] as? String ?: "image/jpeg"
    val extension = if (mimeType == "image/png") "png" else "jpg"
    val cacheDir = File(context.cacheDir, "ExpoPaddleOcr").apply { mkdirs() }
    // A random UUID in the name keeps concurrent calls with the same prefix from overwriting each
    // other's output.
    val outputFile = File(cacheDir, "$prefix-${UUID.randomUUID()}.$extension")
    outputFile.writeBytes(imageBytes)
    payload["uri"] = Uri.fromFile(outputFile).toString()

    (payload.remove("maskData") as? ByteArray)?.let { maskData ->
      val maskFile = File(cacheDir, "$prefix-mask-${UUID.randomUUID()}.png")
      maskFile.writeBytes(maskData)
      payload["maskUri"] = Uri.fromFile(maskFile).toString()
    }

    payload
  }

  private suspend fun recognizeImage(
    ocr: PaddleOCR,
    imageSource: LocalImageSource,
    wallStartedAt: Long
  ): Map<String, Any?> {
    // The whole block, both decode and recognize, runs inside the retry. An OutOfMemoryError from
    // either step triggers a retry at the smaller side.
    return retryOnDecodeOutOfMemory { maxSide ->
      val decodeStartedAt = SystemClock.elapsedRealtime()
      val decoded =
        withContext(Dispatchers.Default) {
          // The opener function is passed rather than an open stream, so each retry attempt gets a
          // new stream from the source.
          BitmapUtils.decodeSampledBGR(
            imageSource.openStream,
            maxSide
          )
        }
      val imageDecodeMs = SystemClock.elapsedRealtime() - decodeStartedAt
      try {
        // Decoding happens outside the lock, so only the native recognition step is serialized
        // across concurrent callers.
        val ocrResult = recognitionMutex.withLock { ocr.recognize(decoded.mat) }
        buildResultMap(
          ocrResult = ocrResult,
          originalWidth = decoded.sourceWidth,
          originalHeight = decoded.sourceHeight,
          ocrWidth = decoded.decodedWidth,
          ocrHeight = decoded.decodedHeight,
          sampleSize = decoded.sampleSize,
          imageLoadMs = 0,
          imageDecodeMs = imageDecodeMs,
          wallClockTotalMs = SystemClock.elapsedRealtime() - wallStartedAt
        )
      } finally {
        // Frees the decoded native image on both success and failure, before any retry decodes
        // again.
        decoded.release()
      }
    }
  }

  // Runs the block with a decode size limit, retrying once with a smaller limit after an OutOfMemoryError.
  private inline fun <T> retryOnDecodeOutOfMemory(block: (maxSide: Int) -> T): T {
    // Example: the first attempt uses 2048. After an OOM, scaledSmallerSide(1280) returns 1280
    // because 2048 > 1280. After a second OOM, 1280 is not > 1280, so it returns null and a
    // DecodeError is thrown. There is at most one retry.
    var maxSide = MAX_OCR_IMAGE_SIDE
    while (true) {
      try {
        return block(maxSide)
      } catch (error: OutOfMemoryError) {
        val shrunkSide = maxSide.scaledSmallerSide(MIN_OCR_IMAGE_SIDE)
        if (shrunkSide == null) {
          throw OCRError.DecodeError("图片过大，已降采样后仍无法在当前设备完成本地 OCR", error)
        }
        maxSide = shrunkSide
        // Requests a collection after an OOM so the failed attempt's memory can be reclaimed
        // before the smaller decode.
        runGc()
      }
    }
  }

  /**
   * Returns MIN_OCR_IMAGE_SIDE when the receiver exceeds minSide, otherwise null, which ends the
   * retries.
   */
  private fun Int.scaledSmallerSide(minSide: Int): Int? = takeIf { current -> current > minSide }?.let { MIN_OCR_IMAGE_SIDE }

  private fun runGc() {
    Runtime.getRuntime().gc()
  }

  private fun buildResultMap(
    ocrResult: OCRRunResult,
    originalWidth: Int,
    originalHeight: Int,
    ocrWidth: Int,
    ocrHeight: Int,
    sampleSize: Int,
    imageLoadMs: Long,
    imageDecodeMs: Long,
    wallClockTotalMs: Long
  ): Map<String, Any?> {
    // Clamping to at least 1 prevents division by zero when a dimension is reported as 0.
    val safeOriginalWidth = originalWidth.coerceAtLeast(1)
    val safeOriginalHeight = originalHeight.coerceAtLeast(1)
    val safeOcrWidth = ocrWidth.coerceAtLeast(1)
    val safeOcrHeight = ocrHeight.coerceAtLeast(1)
    // Maps OCR-space coordinates back to the source image. Example: a 4000-wide source decoded to
    // 2000 gives scaleX 2.0, so x 1000.4 becomes 2000.8 and rounds to 2001.
    val scaleX = safeOriginalWidth.toDouble() / safeOcrWidth.toDouble()
    val scaleY = safeOriginalHeight.toDouble() / safeOcrHeight.toDouble()

    val lines =
      ocrResult.results.map { item ->
        val box = item.box.points.map { point ->
          val x = Math.round((point.x * scaleX).coerceIn(0.0, safeOriginalWidth.toDouble()))
          // Points are clamped to the image bounds before rounding, so a box edge never falls
          // outside the source image.
          val y = Math.round((point.y * scaleY).coerceIn(0.0, safeOriginalHeight.toDouble()))
          mapOf(
            "x" to x.toDouble(),
            "y" to y.toDouble()
          )
        }
        // normalizedBox divides the rounded pixel box by the source size. Continuing the example,
        // 2001 / 4000 gives 0.50025, clamped to the range 0 to 1.
        mapOf(
          "text" to item.text,
          "confidence" to item.confidence.toDouble(),
          "box" to box,
          "normalizedBox" to
            box.map { point ->
              mapOf(
                "x" to ((point["x"] as Double) / safeOriginalWidth.toDouble()).coerceIn(0.0, 1.0),
                "y" to ((point["y"] as Double) / safeOriginalHeight.toDouble()).coerceIn(0.0, 1.0)
              )
            }
        )
      }

    // Lines are joined in result order with newlines. Only the outer whitespace of the combined
    // text is trimmed.
    val text = ocrResult.results.joinToString(separator = "\n") { it.text }.trim()
    return mapOf(
      "text" to text,
      "lines" to lines,
      "timing" to
        mapOf(
          "detectionMs" to ocrResult.detectionTimeMs,
          "detectionPreprocessMs" to ocrResult.detPreprocessMs,
          "detectionInferenceMs" to ocrResult.detInferenceMs,
          "detectionPostprocessMs" to ocrResult.detPostprocessMs,
          "imageLoadMs" to imageLoadMs.toDouble(),
          "imageDecodeMs" to imageDecodeMs.toDouble(),
          "recognitionMs" to ocrResult.recognitionTimeMs,
          "recognitionPreprocessMs" to ocrResult.recPreprocessMs,
          "recognitionInferenceMs" to ocrResult.recInferenceMs,
          "recognitionPostprocessMs" to ocrResult.recPostprocessMs,
          "totalMs" to ocrResult.totalTimeMs,
          "wallClockMs" to wallClockTotalMs.toDouble(),
          "pipelineOverheadMs" to ocrResult.pipelineOverheadMs,
          "coldLoadMs" to ocrResult.coldLoadTimeMs,
          "lineCount" to ocrResult.lineCount,
          "detectionInputShape" to ocrResult.detInputShape,
          "recognitionInputShapes" to ocrResult.recInputShapes,
          "recognitionPerLineMs" to ocrResult.perLineRecMs
        ),
      "model" to "PP-OCRv6_tiny",
      "image" to
        mapOf(
          "width" to originalWidth,
          "height" to originalHeight,
          "ocrWidth" to ocrWidth,
          "ocrHeight" to ocrHeight,
          "sampleSize" to sampleSize
        )
    )
  }

  /**
   * Builds a lazy opener rather than opening a stream now. A missing file or failed content open
   * therefore surfaces only when a stream is requested.
   */
  private fun createImageSource(context: Context, rawUri: String): LocalImageSource {
    val imageUri = rawUri.trim()
    require(imageUri.isNotEmpty()) { "Image URI is required" }

    if (imageUri.startsWith("file://")) {
      val path = Uri.parse(imageUri).path?.takeIf { it.isNotBlank() }
        ?: throw IllegalArgumentException("Unable to open image URI: $rawUri")
      return LocalImageSource { FileInputStream(File(path)) }
    }

    val uri = Uri.parse(imageUri)
    return when (uri.scheme) {
      // A string with no scheme is treated as a plain filesystem path, using the trimmed string
      // unchanged.
      null -> {
        LocalImageSource { FileInputStream(File(imageUri)) }
      }

      "file" -> {
        val path = uri.path?.takeIf { it.isNotBlank() }
          ?: throw IllegalArgumentException("Unable to open image URI: $rawUri")
        LocalImageSource { FileInputStream(File(path)) }
      }

      "content" -> LocalImageSource {
        context.contentResolver.openInputStream(uri)
          ?: throw IllegalArgumentException("Unable to open image URI: $rawUri")
      }

      else -> {
        // Any other scheme, including http and https, is rejected.
        throw IllegalArgumentException("Only local file and content image URIs are supported")
      }
    }
  }

  /**
   * Wraps a stream factory so callers can reopen the image more than once.
   */
  private data class LocalImageSource(val openStream: () -> InputStream)

  private companion object {
    /**
     * Decoding starts at this side limit. After an OOM it falls back once to MIN_OCR_IMAGE_SIDE.
     */
    const val MAX_OCR_IMAGE_SIDE = 2048
    const val MIN_OCR_IMAGE_SIDE = 1280
  }
}
