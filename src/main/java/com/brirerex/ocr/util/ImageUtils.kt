package com.brirerex.ocr.util

import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.core.MatOfPoint2f
import org.opencv.core.Point
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

object ImageUtils {
    /**
     * Returns a new Mat scaled by limitSideLen ("max": longest side at most limitSideLen, "min": shortest side at
     * least limitSideLen), then to a longest side of at most maxSideLimit, each side rounded to a multiple of 32
     * (at least 32). For example 1000×300 under "max" 960 becomes 960×288.
     */
    fun resizeToMultipleOf32(src: Mat, limitSideLen: Int, limitType: String, maxSideLimit: Int): Mat {
        val h = src.rows().toDouble()
        val w = src.cols().toDouble()
        var ratio = 1.0
        if (limitType == "min") {
            if (min(h, w) < limitSideLen) ratio = limitSideLen / min(h, w)
        } else if (max(h, w) > limitSideLen) {
            ratio = limitSideLen / max(h, w)
        }
        if (max(h, w) * ratio > maxSideLimit) ratio = maxSideLimit / max(h, w)
        val resizedH = max(32, (h * ratio / 32).roundToInt() * 32)
        val resizedW = max(32, (w * ratio / 32).roundToInt() * 32)
        return Mat().also { Imgproc.resize(src, it, Size(resizedW.toDouble(), resizedH.toDouble())) }
    }

    /**
     * Cuts the box (top-left, top-right, bottom-right, bottom-left) out of src as an upright rectangle; a box more
     * than 1.5 times as tall as wide is taken as vertical text and turned a quarter to the left.
     */
    fun cropTextBox(src: Mat, box: List<Point>): Mat {
        fun distance(a: Point, b: Point) = hypot(a.x - b.x, a.y - b.y)
        val width = max(distance(box[0], box[1]), distance(box[2], box[3])).toInt().coerceAtLeast(1)
        val height = max(distance(box[0], box[3]), distance(box[1], box[2])).toInt().coerceAtLeast(1)
        val from = MatOfPoint2f(*box.toTypedArray())
        val to = MatOfPoint2f(
            Point(0.0, 0.0),
            Point(width.toDouble(), 0.0),
            Point(width.toDouble(), height.toDouble()),
            Point(0.0, height.toDouble()),
        )
        val transform = Imgproc.getPerspectiveTransform(from, to)
        val crop = Mat()
        try {
            Imgproc.warpPerspective(
                src,
                crop,
                transform,
                Size(width.toDouble(), height.toDouble()),
                Imgproc.INTER_CUBIC,
                Core.BORDER_REPLICATE,
            )
        } finally {
            from.release()
            to.release()
            transform.release()
        }
        if (height >= width * 1.5) Core.rotate(crop, crop, Core.ROTATE_90_COUNTERCLOCKWISE)
        return crop
    }
}
