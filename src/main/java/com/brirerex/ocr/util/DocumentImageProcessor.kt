/*
 * Turns an encoded photo of a document into a flattened, enhanced image. decodeBgr makes a BGR
 * matrix, detectQuad searches several edge maps for the best-scoring four-corner outline (or falls
 * back to the whole frame), warpDocument straightens that outline with a perspective transform,
 * and enhance evens the lighting according to the mode. detect stops after the corner search, and
 * process also encodes the result. cleanMarks additionally builds a mask of colored, crease-like
 * or dark pixels, keeps protected text out of it and inpaints it. Intermediate matrices are
 * released in finally blocks, and processInternal hands its enhanced matrix to the caller, who
 * must release it.
 */
package com.brirerex.ocr.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.util.Locale

import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.MatOfByte
import org.opencv.core.MatOfInt
import org.opencv.core.MatOfPoint
import org.opencv.core.MatOfPoint2f
import org.opencv.core.Point
import org.opencv.core.Scalar
import org.opencv.core.Size
import org.opencv.imgcodecs.Imgcodecs
import org.opencv.imgproc.Imgproc
import org.opencv.photo.Photo

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.acos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Returns the fallback when the key is absent, null or holds something other than a String.
 */
internal fun Map<String, *>.string(key: String, fallback: String): String =
    this[key] as? String ?: fallback

/**
 * Any Number is accepted and truncated by toInt, so 3.9 gives 3, while the string "3" gives the
 * fallback.
 */
internal fun Map<String, *>.int(key: String, fallback: Int): Int =
    (this[key] as? Number)?.toInt() ?: fallback

internal fun Map<String, *>.double(key: String, fallback: Double): Double =
    (this[key] as? Number)?.toDouble() ?: fallback

/**
 * Only a real Boolean counts; the string "true" yields the fallback.
 */
internal fun Map<String, *>.bool(key: String, fallback: Boolean): Boolean =
    this[key] as? Boolean ?: fallback

/**
 * Coordinates stay in pixels and keep list order.
 */
internal fun List<Point>.toPayload(): List<Map<String, Double>> =
    map { point -> mapOf("x" to point.x, "y" to point.y) }

// Coordinates are scaled to the source size and clamped to [0, 1].
internal fun List<Point>.toNormalizedPayload(width: Int, height: Int): List<Map<String, Double>> {
    // A width or height of zero or less becomes 1, so the division cannot fail. Point (500, 300)
    // in a 1000x600 image gives (0.5, 0.5), and (-10, 700) gives (0.0, 1.0).
    val safeWidth = max(1, width).toDouble()
    val safeHeight = max(1, height).toDouble()
    return map { point ->
        mapOf(
            "x" to (point.x / safeWidth).coerceIn(0.0, 1.0),
            "y" to (point.y / safeHeight).coerceIn(0.0, 1.0)
        )
    }
}

/**
 * Holds no fields; each entry point decodes its own input and frees what it allocates.
 */
object DocumentImageProcessor {
  /**
   * Corner detection only: the map carries the decoded source size and the ordered quad in source
   * pixels. Undecodable bytes raise IllegalArgumentException from require.
   */
  fun detect(encoded: ByteArray, options: Map<String, Any?> = emptyMap()): Map<String, Any?> {
    val source = decodeBgr(encoded)
    require(!source.empty()) { "Unable to decode image" }

    return detectQuad(source, options).toPayload(source.cols(), source.rows())
  }

  /**
   * processInternal leaves the enhanced matrix to the caller. It is released once the payload has
   * been read, so it never outlives this call.
   */
  fun process(encoded: ByteArray, options: Map<String, Any?> = emptyMap()): DocumentImagePayload {
    val outcome = processInternal(encoded, options, encodeOutput = true)
    return try {
      outcome.payload
    } finally {
      outcome.enhanced.release()
    }
  }

  /**
   * The mode defaults to document unless the caller set one. processInternal runs without
   * encoding, so base carries empty image bytes that the copy at the end replaces.
   */
  fun cleanMarks(encoded: ByteArray, options: Map<String, Any?> = emptyMap()): DocumentImagePayload {
    val processOptions = options.toMutableMap()
    processOptions.putIfAbsent("mode", "document")
    val outcome = processInternal(encoded, processOptions, encodeOutput = false)
    val base = outcome.payload

    // The bw mode yields a single-channel image, while HSV conversion and inpainting below need
    // three channels. That image is therefore converted and the gray original freed at once,
    // leaving source as the one matrix to release.
    val source = if (outcome.enhanced.channels() == 3) {
      outcome.enhanced
    } else {
      Mat().also { converted ->
        Imgproc.cvtColor(outcome.enhanced, converted, Imgproc.COLOR_GRAY2BGR)
        outcome.enhanced.release()
      }
    }
    require(!source.empty()) { "Unable to decode processed image" }

    val preserveText = options.bool("preserveText", true)
    // An empty Mat means no protection; the later steps test empty() to skip it.
    val textMask = if (preserveText) createTextProtectionMask(source) else Mat()
    // The mask is all zero at image size. Each enabled rule ORs its pixels in, and 255 means the
    // pixel is replaced.
    val removeMask = Mat.zeros(source.rows(), source.cols(), CvType.CV_8UC1)

    try {
      // On by default. A pixel is marked when its saturation is above minSaturation and its value
      // is at or below 245, so saturated ink counts but near-white paper does not; S 120 and V 200
      // is marked at the default 45.
      if (options.bool("removeColoredMarks", true)) {
        val hsv = Mat()
        val hsvChannels = ArrayList<Mat>()
        val saturation = Mat()
        val brightness = Mat()
        val coloredMask = Mat()
        try {
          Imgproc.cvtColor(source, hsv, Imgproc.COLOR_BGR2HSV)
          Core.split(hsv, hsvChannels)
          val minSaturation = options.double("minSaturation", 45.0).coerceIn(0.0, 255.0)
          Imgproc.threshold(hsvChannels[1], saturation, minSaturation, 255.0, Imgproc.THRESH_BINARY)
          Imgproc.threshold(hsvChannels[2], brightness, 245.0, 255.0, Imgproc.THRESH_BINARY_INV)
          Core.bitwise_and(saturation, brightness, coloredMask)
          Core.bitwise_or(removeMask, coloredMask, removeMask)
        } finally {
          hsv.release()
          hsvChannels.forEach { it.release() }
          saturation.release()
          brightness.release()
          coloredMask.release()
        }
      }

      // Off by default. createCreaseMask already keeps text and its surroundings out before the
      // result is merged.
      if (options.bool("reduceCreases", false)) {
        val creaseMask = createCreaseMask(source, textMask, options)
        try {
          Core.bitwise_or(removeMask, creaseMask, removeMask)
        } finally {
          creaseMask.release()
        }
      }

      // Off by default. Gray at or below 95 is marked, which takes in dark text too unless the
      // protection step below clears it.
      if (options.bool("removeDarkMarks", false)) {
        val gray = Mat()
        val darkMask = Mat()
        try {
          Imgproc.cvtColor(source, gray, Imgproc.COLOR_BGR2GRAY)
          Imgproc.threshold(gray, darkMask, 95.0, 255.0, Imgproc.THRESH_BINARY_INV)
          Core.bitwise_or(removeMask, darkMask, removeMask)
        } finally {
          gray.release()
          darkMask.release()
        }
      }

      // Never remove pixels that belong to the protected text.
      if (!textMask.empty()) {
        // Complementing textMask and ANDing it in clears every protected pixel from removeMask.
        val protectedTextMask = Mat()
        try {
          Core.bitwise_not(textMask, protectedTextMask)
          Core.bitwise_and(removeMask, protectedTextMask, removeMask)
        } finally {
          protectedTextMask.release()
        }
      }

      // Iterations are clamped to 0..8. Each pass with the 3x3 ellipse grows marked regions by
      // about one pixel, so the default 2 adds roughly two pixels on every side.
      val dilation = options.int("dilation", 2).coerceIn(0, 8)
      if (dilation > 0) {
        val kernel = Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, Size(3.0, 3.0))
        try {
          Imgproc.dilate(removeMask, removeMask, kernel, Point(-1.0, -1.0), dilation)
        } finally {
          kernel.release()
        }
      }

      // Counted after dilation, so coverage reflects the grown mask. Zero marked pixels skips
      // inpainting entirely.
      val removedPixels = Core.countNonZero(removeMask)
      val inpainted = if (removedPixels > 0) {
        // Telea inpainting rebuilds each marked pixel from its surroundings. The radius is clamped
        // to 1..12 and defaults to 3.
        Mat().also { result ->
          Photo.inpaint(
            source,
            removeMask,
            result,
            options.double("inpaintRadius", 3.0).coerceIn(1.0, 12.0),
            Photo.INPAINT_TELEA,
          )
        }
      } else {
        // Cloned so that inpainted can always be released independently of source.
        source.clone()
      }

      try {
        // The image honours the caller's format and jpegQuality, while the mask is always PNG,
        // which is lossless and keeps its 0 and 255 values exact.
        val encodedImage = encode(inpainted, options)
        val includeMask = options.bool("includeMask", false)
        val maskBytes = if (includeMask) {
          encode(
            removeMask,
            mapOf("format" to "png"),
          ).bytes
        } else {
          null
        }

        // sourceWidth, quad, confidence, fallback and mode come from processing unchanged.
        // Coverage is the marked share of the result: 25,000 marked pixels in a 1000x1000 image
        // gives 0.025.
        return base.copy(
          imageBytes = encodedImage.bytes,
          mimeType = encodedImage.mimeType,
          width = inpainted.cols(),
          height = inpainted.rows(),
          maskBytes = maskBytes,
          maskMimeType = if (maskBytes != null) "image/png" else null,
          removedMaskCoverage = removedPixels.toDouble() / max(1, removeMask.rows() * removeMask.cols()).toDouble(),
        )
      } finally {
        inpainted.release()
      }
    } finally {
      // source is the enhanced matrix taken over from processInternal, or its BGR conversion, so
      // releasing it here ends that ownership.
      textMask.release()
      removeMask.release()
      source.release()
    }
  }

  /**
   * The receiver owns enhanced and must release it.
   */
  private data class ProcessOutcome(
    val payload: DocumentImagePayload,
    val enhanced: Mat,
  )

  private data class EncodedImage(
    val bytes: ByteArray,
    val mimeType: String,
  )

  /**
   * score comes from candidateScore and lies in 0..1.
   */
  private data class QuadCandidate(
    val quad: List<Point>,
    val score: Double,
  )

  /**
   * fallback is true when no candidate scored above zero and the whole frame was used.
   */
  private data class Detection(
    val quad: List<Point>,
    val confidence: Double,
    val fallback: Boolean,
  ) {
    fun toPayload(width: Int, height: Int): Map<String, Any?> {
      return mapOf(
        "width" to width,
        "height" to height,
        "quad" to quad.toPayload(),
        "normalizedQuad" to quad.toNormalizedPayload(width, height),
        "confidence" to confidence,
        "fallback" to fallback,
      )
    }
  }

  /**
   * Shared by process and cleanMarks. Detection always runs, even when options supply a quad,
   * because the payload's confidence and fallback come from it. With encodeOutput false the
   * payload holds an empty byte array labelled JPEG, which the caller must replace.
   */
  private fun processInternal(
    encoded: ByteArray,
    options: Map<String, Any?>,
    encodeOutput: Boolean,
  ): ProcessOutcome {
    val source = decodeBgr(encoded)
    require(!source.empty()) { "Unable to decode image" }

    try {
      val detected = detectQuad(source, options)
      // A valid caller quad overrides the detected one; readQuad returns null for a missing or
      // malformed quad.
      val quad = readQuad(options, source.cols(), source.rows()) ?: detected.quad
      val mode = options.string("mode", "document")
      // Clamped to 640..4096, so 10000 becomes 4096 and 100 becomes 640.
      val maxOutputSide = options.int("maxOutputSide", 3200).coerceIn(640, 4096)
      val warped = warpDocument(source, quad, maxOutputSide)
      try {
        val enhanced = enhance(warped, mode)
        // On success the caller takes ownership of the enhanced image.
        try {
          val output = if (encodeOutput) encode(enhanced, options) else EncodedImage(ByteArray(0), "image/jpeg")
          val payload = DocumentImagePayload(
            imageBytes = output.bytes,
            mimeType = output.mimeType,
            width = enhanced.cols(),
            height = enhanced.rows(),
            sourceWidth = source.cols(),
            sourceHeight = source.rows(),
            quad = quad,
            confidence = detected.confidence,
            fallback = detected.fallback,
            mode = mode,
          )
          return ProcessOutcome(payload, enhanced)
        } catch (error: Throwable) {
          // Released only on failure; on success ownership moves into ProcessOutcome.
          enhanced.release()
          throw error
        }
      } finally {
        // warped can be freed because enhance always returns a new matrix, including a clone in
        // original mode.
        warped.release()
      }
    } finally {
      source.release()
    }
  }

  /**
   * Returns an empty Mat when BitmapFactory cannot decode the bytes, and callers turn that into an
   * IllegalArgumentException. Bitmaps in other configs are copied to ARGB_8888 first. The copy and
   * the decoded bitmap are both recycled whether or not the conversion succeeds.
   */
  private fun decodeBgr(encoded: ByteArray): Mat {
    val bitmap = BitmapFactory.decodeByteArray(encoded, 0, encoded.size) ?: return Mat()
    val argb = if (bitmap.config == Bitmap.Config.ARGB_8888) {
      bitmap
    } else {
      bitmap.copy(Bitmap.Config.ARGB_8888, false)
    }
    val rgba = Mat()
    try {
      Utils.bitmapToMat(argb, rgba)
      val bgr = Mat()
      Imgproc.cvtColor(rgba, bgr, Imgproc.COLOR_RGBA2BGR)
      return bgr
    } finally {
      rgba.release()
      if (argb !== bitmap) argb.recycle()
      bitmap.recycle()
    }
  }

  private fun detectQuad(source: Mat, options: Map<String, Any?>): Detection {
    // Detection runs on a copy whose longer side is at most maxDetectionSide (clamped 320..4096,
    // default 1280). A 4000x3000 photo gets scale 0.32 and is searched at 1280x960. Smaller images
    // use source directly, which is why only a resized copy is released.
    val maxSide = options.int("maxDetectionSide", 1280).coerceIn(320, 4096)
    val detectionScale = min(1.0, maxSide.toDouble() / max(source.cols(), source.rows()).toDouble())
    val detectionMat = if (detectionScale < 1.0) {
      Mat().also { resized ->
        Imgproc.resize(
          source,
          resized,
          Size(),
          detectionScale,
          detectionScale,
          Imgproc.INTER_AREA,
        )
      }
    } else {
      source
    }

    val gray = Mat()
    val blurred = Mat()
    val denoised = Mat()
    val combinedEdges = Mat()
    val adaptive = Mat()
    val blurredEdges = Mat()
    val denoisedEdges = Mat()
    val adaptiveEdges = Mat()

    try {
      // Three edge maps are built. The first is Canny on the blurred gray. The second is Canny
      // with lower thresholds on the blurred gray closed twice with an 11x11 rectangle, which
      // fills dark details smaller than the kernel such as text strokes. The third is Canny on an
      // adaptive threshold of that closed image, and combinedEdges ORs all three.
      Imgproc.cvtColor(detectionMat, gray, Imgproc.COLOR_BGR2GRAY)
      Imgproc.GaussianBlur(gray, blurred, Size(5.0, 5.0), 0.0)
      Imgproc.morphologyEx(
        blurred,
        denoised,
        Imgproc.MORPH_CLOSE,
        Imgproc.getStructuringElement(Imgproc.MORPH_RECT, Size(11.0, 11.0)),
        Point(-1.0, -1.0),
        2,
      )
      Imgproc.Canny(blurred, blurredEdges, 50.0, 150.0)
      Imgproc.Canny(denoised, denoisedEdges, 35.0, 120.0)
      Imgproc.adaptiveThreshold(
        denoised,
        adaptive,
        255.0,
        Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C,
        Imgproc.THRESH_BINARY,
        35,
        9.0,
      )
      Imgproc.Canny(adaptive, adaptiveEdges, 50.0, 150.0)
      Core.bitwise_or(blurredEdges, denoisedEdges, combinedEdges)
      Core.bitwise_or(combinedEdges, adaptiveEdges, combinedEdges)

      val imageArea = detectionMat.cols().toDouble() * detectionMat.rows().toDouble()
      // With the default 0.12, a 1280x960 frame has a floor of 147,456 pixels, and smaller
      // contours are skipped before any approximation.
      val minAreaRatio = options.double("minAreaRatio", 0.12).coerceIn(0.02, 0.85)
      val minArea = imageArea * minAreaRatio
      val candidates = mutableListOf<QuadCandidate>()
      val edgeMaps = listOf(blurredEdges, denoisedEdges, adaptiveEdges, combinedEdges)

      // Row-major copy of combinedEdges for edgeSupport, indexed y * width + x. Every candidate is
      // scored against this combined map, whichever map produced it.
      val lookup = ByteArray(combinedEdges.cols() * combinedEdges.rows()).also { combinedEdges.get(0, 0, it) }

      // Every edge map is searched; each large contour contributes its convex 4-point
      // approximations and its minimum-area rectangle as candidates.
      for (edgeMap in edgeMaps) {
        val closed = Mat()
        val hierarchy = Mat()
        val kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, Size(5.0, 5.0))
        val contours = ArrayList<MatOfPoint>()

        try {
          // Closing with a 5x5 rectangle joins small gaps in edge lines so that a page border can
          // form a single contour. RETR_LIST returns every contour without filtering by nesting.
          Imgproc.morphologyEx(edgeMap, closed, Imgproc.MORPH_CLOSE, kernel)
          Imgproc.findContours(closed, contours, hierarchy, Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE)

          contours.forEach { contour ->
            val contourArea = abs(Imgproc.contourArea(contour))
            if (contourArea < minArea) {
              return@forEach
            }

            val contour2f = MatOfPoint2f(*contour.toArray())
            try {
              val perimeter = Imgproc.arcLength(contour2f, true)

              // Tolerances rise as fractions of the perimeter, so a 4000-pixel perimeter gives
              // epsilons of 48, 72, 100, 140 and 200 pixels. Each tolerance that reduces the
              // contour to exactly four convex corners adds a candidate, so one contour can add
              // several.
              for (epsilonRatio in listOf(0.012, 0.018, 0.025, 0.035, 0.05)) {
                val approx = MatOfPoint2f()
                try {
                  Imgproc.approxPolyDP(contour2f, approx, epsilonRatio * perimeter, true)
                  val points = approx.toArray()
                  if (points.size != 4) {
                    continue
                  }

                  val quadContour = MatOfPoint(*points)
                  try {
                    if (Imgproc.isContourConvex(quadContour)) {
                      appendCandidate(
                        candidates,
                        points.toList(),
                        contourArea,
                        imageArea,
                        minAreaRatio,
                        lookup,
                        combinedEdges.cols(),
                        combinedEdges.rows(),
                      )
                    }
                  } finally {
                    quadContour.release()
                  }
                } finally {
                  approx.release()
                }
              }

              // The minimum-area rectangle always yields a candidate too, covering contours that
              // no tolerance reduced to four corners.
              val rect = Imgproc.minAreaRect(contour2f)
              val corners = Array(4) { Point() }
              rect.points(corners)
              appendCandidate(
                candidates,
                corners.toList(),
                contourArea,
                imageArea,
                minAreaRatio,
                lookup,
                combinedEdges.cols(),
                combinedEdges.rows(),
              )
            } finally {
              contour2f.release()
            }
          }
        } finally {
          contours.forEach { it.release() }
          kernel.release()
          hierarchy.release()
          closed.release()
        }
      }

      // Candidates from all four edge maps compete together. With none, the detection frame's own
      // corners are used with confidence 0.1 and fallback true.
      val best = candidates.maxByOrNull { it.score }
      val fallbackQuad = listOf(
        Point(0.0, 0.0),
        Point((detectionMat.cols() - 1).toDouble(), 0.0),
        Point((detectionMat.cols() - 1).toDouble(), (detectionMat.rows() - 1).toDouble()),
        Point(0.0, (detectionMat.rows() - 1).toDouble()),
      )
      val selected = best?.quad ?: fallbackQuad
      // Dividing by detectionScale returns to source pixels: x 640 at scale 0.32 becomes 2000.
      val scaleBackQuad = selected.map { point ->
        Point(point.x / detectionScale, point.y / detectionScale)
      }
      val ordered = orderQuad(scaleBackQuad)
      val confidence = best?.score ?: 0.1
      // The score weights already sum to 1, so min(1.0, ...) only acts as a ceiling.
      return Detection(ordered, min(1.0, confidence), fallback = best == null)
    } finally {
      if (detectionMat !== source) detectionMat.release()
      gray.release()
      blurred.release()
      denoised.release()
      combinedEdges.release()
      adaptive.release()
      blurredEdges.release()
      denoisedEdges.release()
      adaptiveEdges.release()
    }
  }

  /**
   * Corners are ordered before scoring so that edge sampling and the angle check walk the outline
   * in sequence. Candidates scoring zero are discarded.
   */
  private fun appendCandidate(
    output: MutableList<QuadCandidate>,
    points: List<Point>,
    contourArea: Double,
    imageArea: Double,
    minAreaRatio: Double,
    edgeBuffer: ByteArray,
    edgeWidth: Int,
    edgeHeight: Int,
  ) {
    if (points.size != 4) return
    val quad = orderQuad(points)
    val score = candidateScore(
      quad,
      contourArea,
      imageArea,
      minAreaRatio,
      edgeBuffer,
      edgeWidth,
      edgeHeight,
    )
    if (score > 0.0) output += QuadCandidate(quad, score)
  }

  private fun candidateScore(
    quad: List<Point>,
    contourArea: Double,
    imageArea: Double,
    minAreaRatio: Double,
    edgeBuffer: ByteArray,
    edgeWidth: Int,
    edgeHeight: Int,
  ): Double {
    val poly = MatOfPoint2f(*quad.toTypedArray())
    val area = try {
      abs(Imgproc.contourArea(poly))
    } finally {
      poly.release()
    }
    // An approximated or rotated quad can be smaller than its contour, so its own area is checked
    // against the same floor. Failing returns 0, and appendCandidate drops it.
    if (area < imageArea * minAreaRatio) return 0.0

    // Quads covering almost the whole frame are usually the image border, not the document.
    val rawAreaRatio = area / max(1.0, imageArea)
    val fullFramePenalty = if (rawAreaRatio > 0.995) 0.85 else 1.0
    // The area maps linearly from minAreaRatio up to 0.62. With the default 0.12, a quad covering
    // half the image scores (0.5 - 0.12) / 0.5 = 0.76, and a share of 0.62 or more scores 1. The
    // 0.85 factor applies before this scaling, so with minAreaRatio 0.85 a full-frame quad scores
    // 0.
    val areaScore = (((rawAreaRatio * fullFramePenalty) - minAreaRatio) / max(0.05, 0.62 - minAreaRatio))
      .coerceIn(0.0, 1.0)
    // The share of the quad filled by the contour; a quad drawn around an L-shaped contour scores
    // low.
    val contourScore = (contourArea / max(1.0, area)).coerceIn(0.0, 1.0)
    val edgeScore = edgeSupport(edgeBuffer, edgeWidth, edgeHeight, quad)
    val angleScore = minAngleScore(quad)
    // Each part lies in 0..1 and the weights sum to 1, so the total stays in 0..1, with edge
    // support weighted most.
    return edgeScore * 0.44 + areaScore * 0.26 + contourScore * 0.22 + angleScore * 0.08
  }

  /**
   * Scores the sharpest interior corner: 18 degrees or less gives 0 and 46 or more gives 1. A
   * rectangle's 90 degrees scores 1, and 32 degrees gives 0.5. Neighbours are taken cyclically, so
   * the corners must already be in order around the outline.
   */
  private fun minAngleScore(quad: List<Point>): Double {
    var minAngle = 180.0
    for (index in 0 until 4) {
      val center = quad[index]
      val before = quad[(index + 3) % 4]
      val after = quad[(index + 1) % 4]
      val v1x = before.x - center.x
      val v1y = before.y - center.y
      val v2x = after.x - center.x
      val v2y = after.y - center.y
      // The floors keep coincident corners from dividing by zero. Clamping the cosine keeps acos
      // defined when rounding pushes it just past ±1.
      val length1 = max(1.0e-6, hypot(v1x, v1y))
      val length2 = max(1.0e-6, hypot(v2x, v2y))
      val cosine = ((v1x * v2x + v1y * v2y) / (length1 * length2)).coerceIn(-1.0, 1.0)
      minAngle = min(minAngle, acos(cosine) * 180.0 / PI)
    }
    return ((minAngle - 18.0) / 28.0).coerceIn(0.0, 1.0)
  }

  // Fraction of points sampled along the quad's sides that have an edge pixel nearby.
  private fun edgeSupport(
    edgeBuffer: ByteArray,
    width: Int,
    height: Int,
    quad: List<Point>,
  ): Double {
    if (edgeBuffer.isEmpty() || width <= 0 || height <= 0) return 0.0
    // The search radius is 0.3% of the longer side, at least 2. A 1280-wide edge map gives 4, so
    // each sample checks a 9x9 window.
    val toleranceSpan = max(2, (max(width, height) * 0.003).roundToInt())
    var hit = 0
    var total = 0

    // Points outside the map count as no edge, so sides running off the frame lose support.
    fun isEdge(x: Int, y: Int): Boolean {
      if (x !in 0 until width || y !in 0 until height) return false
      return edgeBuffer[y * width + x].toInt() != 0
    }

    for (index in 0 until 4) {
      val start = quad[index]
      val end = quad[(index + 1) % 4]
      val length = distance(start, end)
      // Each side gets at least 28 intervals, otherwise one per 8 pixels. An 800-pixel side gets
      // 100 intervals and 101 samples including both ends, so each corner is sampled once from
      // each adjoining side.
      val samples = max(28, (length / 8.0).roundToInt())
      for (sample in 0..samples) {
        val ratio = if (samples == 0) 0.0 else sample.toDouble() / samples.toDouble()
        val x = (start.x + (end.x - start.x) * ratio).roundToInt()
        val y = (start.y + (end.y - start.y) * ratio).roundToInt()
        var found = false
        for (dy in -toleranceSpan..toleranceSpan) {
          for (dx in -toleranceSpan..toleranceSpan) {
            if (isEdge(x + dx, y + dy)) {
              found = true
              break
            }
          }
          if (found) break
        }
        if (found) hit += 1
        total += 1
      }
    }
    return if (total == 0) 0.0 else hit.toDouble() / total.toDouble()
  }

  /**
   * The output size comes from the longer side of each opposite pair: tops of 1000 and 980 with
   * sides of 1400 and 1420 give 1000x1420. Both dimensions shrink together when the longer exceeds
   * maxOutputSide, so 4000x2000 at 3200 becomes 3200x1600. Corners must be top-left, top-right,
   * bottom-right, bottom-left to match destination.
   */
  private fun warpDocument(source: Mat, quad: List<Point>, maxOutputSide: Int): Mat {
    val widthA = distance(quad[2], quad[3])
    val widthB = distance(quad[1], quad[0])
    val heightA = distance(quad[1], quad[2])
    val heightB = distance(quad[0], quad[3])
    val warpedWidth = max(widthA, widthB).roundToInt().coerceAtLeast(1)
    val warpedHeight = max(heightA, heightB).roundToInt().coerceAtLeast(1)
    val outputScale = if (maxOutputSide > 0 && max(warpedWidth, warpedHeight) > maxOutputSide) {
      maxOutputSide.toDouble() / max(warpedWidth, warpedHeight).toDouble()
    } else {
      1.0
    }
    val outputWidth = (warpedWidth * outputScale).roundToInt().coerceAtLeast(1)
    val outputHeight = (warpedHeight * outputScale).roundToInt().coerceAtLeast(1)
    val destination = listOf(
      Point(0.0, 0.0),
      Point((outputWidth - 1).toDouble(), 0.0),
      Point((outputWidth - 1).toDouble(), (outputHeight - 1).toDouble()),
      Point(0.0, (outputHeight - 1).toDouble()),
    )
    val source2f = MatOfPoint2f(*quad.toTypedArray())
    val destination2f = MatOfPoint2f(*destination.toTypedArray())
    val transform = Imgproc.getPerspectiveTransform(source2f, destination2f)
    val warped = Mat()

    try {
      // BORDER_REPLICATE fills pixels mapped from outside the source with the nearest edge pixel
      // rather than black.
      Imgproc.warpPerspective(
        source,
        warped,
        transform,
        Size(outputWidth.toDouble(), outputHeight.toDouble()),
        Imgproc.INTER_CUBIC,
        Core.BORDER_REPLICATE,
      )
    } finally {
      source2f.release()
      destination2f.release()
      transform.release()
    }
    return warped
  }

  /**
   * original returns an unaltered clone, color a lightly corrected image and bw a single-channel
   * binary image. Any other value, including document, gets the stronger OCR correction. Every
   * path returns a new matrix the caller releases.
   */
  private fun enhance(source: Mat, mode: String): Mat {
    if (mode == "original") return source.clone()
    if (mode == "color") return enhanceColor(source)

    val enhanced = enhanceForOCR(source)
    return if (mode == "bw") {
      val gray = Mat()
      val binary = Mat()
      try {
        Imgproc.cvtColor(enhanced, gray, Imgproc.COLOR_BGR2GRAY)
        // With block 35 and constant 12, a pixel turns white only when it is brighter than its
        // Gaussian-weighted neighbourhood mean minus 12.
        Imgproc.adaptiveThreshold(
          gray,
          binary,
          255.0,
          Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C,
          Imgproc.THRESH_BINARY,
          35,
          12.0,
        )
        binary
      } finally {
        gray.release()
        enhanced.release()
      }
    } else {
      enhanced
    }
  }

  /**
   * Milder than enhanceForOCR: it blends in 38% of the flattened lightness with a CLAHE clip limit
   * of 1.8, instead of 72% and 2.0.
   */
  private fun enhanceColor(source: Mat): Mat {
    val balanced = whiteBalance(source)
    return try {
      applyLightnessNormalization(balanced, 0.38, 1.8)
    } finally {
      balanced.release()
    }
  }

  private fun enhanceForOCR(source: Mat): Mat {
    val balanced = whiteBalance(source)
    return try {
      applyLightnessNormalization(balanced, strength = 0.72, claheLimit = 2.0)
    } finally {
      balanced.release()
    }
  }

  // Divides the L channel by its blurred background to flatten uneven lighting, then applies CLAHE.
  private fun applyLightnessNormalization(source: Mat, strength: Double, claheLimit: Double): Mat {
    val lab = Mat()
    Imgproc.cvtColor(source, lab, Imgproc.COLOR_BGR2Lab)
    val channels = ArrayList<Mat>()
    Core.split(lab, channels)
    try {
      // The blur size is 3.5% of the longer side, clamped to 31..151 and made odd: a 2000-pixel
      // side gives 70, then 71.
      val blurSize = oddKernelForImage(source, 0.035, 31, 151)
      val light = Mat()
      val flattened = Mat()
      val blended = Mat()
      try {
        Imgproc.GaussianBlur(channels[0], light, Size(blurSize.toDouble(), blurSize.toDouble()), 0.0)
        // A floor of 8 keeps the divisor from being zero or tiny in very dark areas.
        Core.max(light, Scalar(8.0), light)
        // flattened is L * 245 / background, saturated to 8 bits, so L 120 on a background of 200
        // gives 147. With strength 0.72 the blend is 0.28 * 120 + 0.72 * 147, about 139.
        Core.divide(channels[0], light, flattened, 245.0, CvType.CV_8U)
        Core.addWeighted(channels[0], 1.0 - strength, flattened, strength, 0.0, blended)
        // CLAHE works on 8x8 tiles and writes into channel 0, so the merge below picks up the
        // result.
        Imgproc.createCLAHE(claheLimit, Size(8.0, 8.0)).apply(blended, channels[0])
      } finally {
        light.release()
        flattened.release()
        blended.release()
      }

      Core.merge(channels, lab)
      val enhanced = Mat()
      Imgproc.cvtColor(lab, enhanced, Imgproc.COLOR_Lab2BGR)
      return enhanced
    } finally {
      channels.forEach { it.release() }
      lab.release()
    }
  }

  // Gray-world white balance: scales each channel so its mean matches the mean of all channels.
  private fun whiteBalance(source: Mat): Mat {
    val channels = ArrayList<Mat>()
    Core.split(source, channels)
    try {
      // The means come from the whole three-channel matrix. Channel means of B 100, G 120 and R
      // 140 give a global mean of 120, so blue is scaled by 1.2 and red by about 0.857, with
      // results saturating at 255. The 1.0 floor covers a channel that is entirely zero.
      val mean = Core.mean(source).`val`
      val globalMean = (mean[0] + mean[1] + mean[2]) / 3.0
      for (index in 0 until 3) {
        channels[index].convertTo(
          channels[index],
          -1,
          globalMean / max(1.0, mean[index]),
          0.0,
        )
      }
      val merged = Mat()
      Core.merge(channels, merged)
      return merged
    } finally {
      channels.forEach { it.release() }
    }
  }

  private fun encode(image: Mat, options: Map<String, Any?>): EncodedImage {
    // The value png selects PNG; any other value, or none, gives JPEG.
    val format = options.string("format", "jpeg").lowercase(Locale.ROOT)
    val buffer = MatOfByte()
    return try {
      if (format == "png") {
        val ok = Imgcodecs.imencode(".png", image, buffer)
        check(ok && !buffer.empty()) { "Unable to encode processed image as PNG" }
        EncodedImage(buffer.toArray(), "image/png")
      } else {
        // Accepts either a 0..1 fraction or a 1..100 percentage.
        val jpegQuality = options.double("jpegQuality", 0.92).takeIf { it.isFinite() } ?: 0.92
        val params = MatOfInt(
          Imgcodecs.IMWRITE_JPEG_QUALITY,
          (if (jpegQuality <= 1.0) jpegQuality * 100.0 else jpegQuality).roundToInt().coerceIn(1, 100),
        )
        try {
          val ok = Imgcodecs.imencode(".jpg", image, buffer, params)
          check(ok && !buffer.empty()) { "Unable to encode processed image as JPEG" }
          EncodedImage(buffer.toArray(), "image/jpeg")
        } finally {
          params.release()
        }
      }
    } finally {
      buffer.release()
    }
  }

  /**
   * A text pixel must be globally dark (gray at or below 115) and also at least 15 below its
   * 31-pixel Gaussian neighbourhood mean. The AND keeps large dark but flat areas out, and the 3x3
   * dilation adds a one-pixel margin. The returned mask is owned by the caller.
   */
  private fun createTextProtectionMask(source: Mat): Mat {
    val gray = Mat()
    val binary = Mat()
    val adaptive = Mat()
    val mask = Mat()
    val kernel = Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, Size(3.0, 3.0))

    try {
      Imgproc.cvtColor(source, gray, Imgproc.COLOR_BGR2GRAY)
      Imgproc.threshold(gray, binary, 115.0, 255.0, Imgproc.THRESH_BINARY_INV)
      Imgproc.adaptiveThreshold(
        gray,
        adaptive,
        255.0,
        Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C,
        Imgproc.THRESH_BINARY_INV,
        31,
        15.0,
      )
      Core.bitwise_and(binary, adaptive, mask)
      Imgproc.dilate(mask, mask, kernel, Point(-1.0, -1.0), 1)
      return mask
    } finally {
      gray.release()
      binary.release()
      adaptive.release()
      kernel.release()
    }
  }

  // Marks low-saturation pixels noticeably darker or brighter than their local neighbourhood.
  private fun createCreaseMask(source: Mat, textMask: Mat, options: Map<String, Any?>): Mat {
    val gray = Mat()
    val hsv = Mat()
    val hsvChannels = ArrayList<Mat>()
    val creases = Mat()
    val kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, Size(3.0, 3.0))

    try {
      Imgproc.cvtColor(source, gray, Imgproc.COLOR_BGR2GRAY)
      Imgproc.cvtColor(source, hsv, Imgproc.COLOR_BGR2HSV)
      Core.split(hsv, hsvChannels)
      val lowSaturation = Mat()
      try {
        // Only pixels with saturation at or below 38 can be creases, which leaves colored content
        // to the colored-mark rule.
        Imgproc.threshold(hsvChannels[1], lowSaturation, 38.0, 255.0, Imgproc.THRESH_BINARY_INV)
        // The neighbourhood is 2.8% of the longer side, clamped to 25..121 and made odd: a
        // 1000-pixel side gives 28, then 29.
        val kernelSize = oddKernelForImage(source, 0.028, 25, 121)
        val localMean = Mat()
        val localDark = Mat()
        val localBright = Mat()
        val darkCreases = Mat()
        val brightCreases = Mat()
        try {
          Imgproc.GaussianBlur(gray, localMean, Size(kernelSize.toDouble(), kernelSize.toDouble()), 0.0)
          // 8-bit subtraction saturates at 0, so localDark holds only how much darker a pixel is
          // than its neighbourhood and localBright only how much brighter. Gray 150 under a local
          // mean of 180 gives 30, above the default dark threshold of 22.
          Core.subtract(localMean, gray, localDark)
          Core.subtract(gray, localMean, localBright)

          val darkThreshold = options.double("creaseDarkThreshold", 22.0).coerceIn(0.0, 255.0)
          Imgproc.threshold(localDark, darkCreases, darkThreshold, 255.0, Imgproc.THRESH_BINARY)

          val brightThreshold = options.double("creaseBrightThreshold", 32.0).coerceIn(0.0, 255.0)
          Imgproc.threshold(localBright, brightCreases, brightThreshold, 255.0, Imgproc.THRESH_BINARY)

          Core.bitwise_or(darkCreases, brightCreases, creases)
          // A pixel is kept only when it passes a contrast test and is also low in saturation.
          Core.bitwise_and(creases, lowSaturation, creases)
        } finally {
          localMean.release()
          localDark.release()
          localBright.release()
          darkCreases.release()
          brightCreases.release()
        }
      } finally {
        lowSaturation.release()
      }

      if (!textMask.empty()) {
        // The text mask is grown by a further 5x5 ellipse before exclusion, so crease pixels right
        // beside text strokes are dropped as well.
        val expandedKernel = Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, Size(5.0, 5.0))
        val dilated = Mat()
        val invertedText = Mat()
        try {
          Imgproc.dilate(textMask, dilated, expandedKernel, Point(-1.0, -1.0), 1)
          Core.bitwise_not(dilated, invertedText)
          Core.bitwise_and(creases, invertedText, creases)
        } finally {
          expandedKernel.release()
          dilated.release()
          invertedText.release()
        }
      }

      // Opening with a 3x3 square removes any marked region too small or too thin to hold a full
      // 3x3 block, such as isolated noise pixels.
      Imgproc.morphologyEx(creases, creases, Imgproc.MORPH_OPEN, kernel)
      return creases
    } finally {
      gray.release()
      hsv.release()
      hsvChannels.forEach { it.release() }
      kernel.release()
    }
  }

  private fun oddKernelForImage(
    source: Mat,
    ratio: Double,
    minValue: Int,
    maxValue: Int,
  ): Int {
    // Scales the longer side by ratio, rounds, clamps to the bounds, then adds 1 to an even result
    // so blur kernels stay odd.
    val longestSide = max(source.cols(), source.rows()).toDouble()
    val value = (longestSide * ratio).roundToInt().coerceIn(minValue, maxValue)
    return if (value % 2 == 0) value + 1 else value
  }

  // Reads a caller-supplied quad; coordinates within 0..1 are treated as normalized.
  private fun readQuad(
    options: Map<String, Any?>,
    width: Int,
    height: Int,
  ): List<Point>? {
    // Requires a list of exactly four maps with finite numeric x and y. Any bad entry is dropped,
    // which leaves fewer than four points and returns null, so the detected quad is used.
    val values = options["quad"] as? List<*> ?: return null
    if (values.size != 4) return null
    val points = values.mapNotNull { value ->
      val point = value as? Map<*, *> ?: return@mapNotNull null
      val x = point["x"] as? Number ?: return@mapNotNull null
      val y = point["y"] as? Number ?: return@mapNotNull null
      val sourceX = x.toDouble()
      val sourceY = y.toDouble()
      if (!sourceX.isFinite() || !sourceY.isFinite()) return@mapNotNull null
      // Decided per point, with both coordinates required to lie in 0..1. On a 1000x800 image,
      // (0.5, 0.25) becomes (500, 200), and (1, 1) is read as the far corner, giving (1000, 800)
      // clamped to (999, 799). Points outside 0..1 are taken as pixels and clamped into the image.
      val normalized = sourceX in 0.0..1.0 && sourceY in 0.0..1.0
      Point(
        (if (normalized) sourceX * width else sourceX).coerceIn(0.0, (width - 1).coerceAtLeast(0).toDouble()),
        (if (normalized) sourceY * height else sourceY).coerceIn(0.0, (height - 1).coerceAtLeast(0).toDouble()),
      )
    }
    return if (points.size == 4) orderQuad(points) else null
  }

  // Orders corners as top-left, top-right, bottom-right, bottom-left.
  private fun orderQuad(points: List<Point>): List<Point> {
    // Top-left has the smallest x + y and bottom-right the largest. Top-right has the smallest y -
    // x and bottom-left the largest.
    return listOf(
      points.minBy { it.x + it.y },
      points.minBy { it.y - it.x },
      points.maxBy { it.x + it.y },
      points.maxBy { it.y - it.x },
    )
  }

  private fun distance(a: Point, b: Point): Double {
    return hypot(a.x - b.x, a.y - b.y)
  }
}
