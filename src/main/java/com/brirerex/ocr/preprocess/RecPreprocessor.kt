/*
 * Turns a batch of BGR line crops into one planar float tensor for the recogniser, where every
 * crop shares the batch's width, so one wide crop widens every row. Each crop is resized to height
 * 48, normalized, and copied channel by channel into its own slot of a single flat array, which is
 * returned with its shape.
 */
package com.brirerex.ocr.preprocess

import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

object RecPreprocessor {
    private const val IMAGE_HEIGHT = 48
    private const val MIN_WIDTH_RATIO = 320.0 / 48.0

    /**
     * Recognition input for a batch of BGR line crops: N×3×48×W float32, each crop scaled to height 48 by its
     * aspect ratio, normalized as (val/255 - 0.5)/0.5 and padded with 0 on the right to the batch's widest
     * (at least 320).
     */
    fun preprocess(crops: List<Mat>): RecPreprocessResult {
        // The widest aspect ratio sets the batch width, never below 320/48. For example, crops of
        // 100×20 (ratio 5) and 300×30 (ratio 10) give a width of 48·10 = 480. The list must not be
        // empty, since maxOf throws on an empty list.
        val maxRatio = max(MIN_WIDTH_RATIO, crops.maxOf { it.cols().toDouble() / max(1, it.rows()) })
        val width = (IMAGE_HEIGHT * maxRatio).toInt()
        val plane = IMAGE_HEIGHT * width
        val data = FloatArray(crops.size * 3 * plane)
        crops.forEachIndexed { index, crop ->
            val ratio = crop.cols().toDouble() / max(1, crop.rows())
            // ceil can push a crop past the batch width, so min caps it. For example, ratio 5
            // gives ceil(240) = 240, which stays inside 480.
            val resizedWidth = min(width, ceil(IMAGE_HEIGHT * ratio).toInt()).coerceAtLeast(1)
            val resized = Mat()
            val normalized = Mat()
            try {
                Imgproc.resize(crop, resized, Size(resizedWidth.toDouble(), IMAGE_HEIGHT.toDouble()))
                // Scaling by 1/127.5 and shifting by -1 is the documented normalization in one
                // step, mapping 0..255 to -1..1.
                resized.convertTo(normalized, CvType.CV_32FC3, 1.0 / 127.5, -1.0)
                val pixels = FloatArray(IMAGE_HEIGHT * resizedWidth * 3)
                normalized.get(0, 0, pixels)
                val offset = index * 3 * plane
                for (y in 0 until IMAGE_HEIGHT) {
                    for (x in 0 until resizedWidth) {
                        val pixel = (y * resizedWidth + x) * 3
                        for (channel in 0 until 3) {
                            // The Mat is interleaved and the tensor is planar, so channel c of
                            // pixel (y, x) lands in plane c, row y, column x of this crop's slot.
                            // Columns from resizedWidth up to width keep their initial 0.
                            data[offset + channel * plane + y * width + x] = pixels[pixel + channel]
                        }
                    }
                }
            } finally {
                resized.release()
                normalized.release()
            }
        }
        return RecPreprocessResult(data, longArrayOf(crops.size.toLong(), 3, IMAGE_HEIGHT.toLong(), width.toLong()))
    }
}
