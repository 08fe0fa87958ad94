package com.brirerex.ocr.postprocess

import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.MatOfPoint
import org.opencv.core.MatOfPoint2f
import org.opencv.core.Point
import org.opencv.core.RotatedRect
import org.opencv.core.Scalar
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.roundToInt

/** Text boxes from the detector's probability map (DB: threshold, contours, box score, unclip). */
object DBPostProcessor {
    private const val THRESH = 0.3
    private const val BOX_THRESH = 0.6
    private const val UNCLIP_RATIO = 1.5
    private const val MIN_SIZE = 3.0

    /**
     * Boxes (top-left, top-right, bottom-right, bottom-left) in the pixels of a dstWidth×dstHeight image, from the
     * height×width map; at most maxCandidates contours are looked at. Sorted top to bottom, then left to right.
     */
    fun boxes(prob: FloatArray, height: Int, width: Int, dstWidth: Int, dstHeight: Int, maxCandidates: Int): List<List<Point>> {
        val pred = Mat(height, width, CvType.CV_32FC1).apply { put(0, 0, prob) }
        val bitmap = Mat()
        val hierarchy = Mat()
        val contours = ArrayList<MatOfPoint>()
        val boxes = mutableListOf<List<Point>>()
        try {
            Imgproc.threshold(pred, bitmap, THRESH, 255.0, Imgproc.THRESH_BINARY)
            bitmap.convertTo(bitmap, CvType.CV_8UC1)
            Imgproc.findContours(bitmap, contours, hierarchy, Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE)
            for (contour in contours.take(maxCandidates)) {
                val rect = MatOfPoint2f(*contour.toArray()).let { points ->
                    try {
                        Imgproc.minAreaRect(points)
                    } finally {
                        points.release()
                    }
                }
                if (min(rect.size.width, rect.size.height) < MIN_SIZE) continue
                val box = miniBox(rect)
                if (boxScore(pred, box) < BOX_THRESH) continue

                // Pushing a rectangle's sides out by area * ratio / perimeter gives a rounded rectangle whose
                // minimal box is the rectangle grown by twice that distance.
                val w = rect.size.width
                val h = rect.size.height
                val distance = w * h * UNCLIP_RATIO / (2 * (w + h))
                val grown = RotatedRect(rect.center, Size(w + 2 * distance, h + 2 * distance), rect.angle)
                if (min(grown.size.width, grown.size.height) < MIN_SIZE + 2) continue

                val scaled = miniBox(grown).map { point ->
                    Point(
                        (point.x * dstWidth / width).roundToInt().coerceIn(0, dstWidth - 1).toDouble(),
                        (point.y * dstHeight / height).roundToInt().coerceIn(0, dstHeight - 1).toDouble(),
                    )
                }
                if (distance(scaled[0], scaled[1]) <= 3 || distance(scaled[0], scaled[3]) <= 3) continue
                boxes += scaled
            }
        } finally {
            pred.release()
            bitmap.release()
            hierarchy.release()
            contours.forEach { it.release() }
        }
        return sortBoxes(boxes)
    }

    // The rectangle's corners as top-left, top-right, bottom-right, bottom-left.
    private fun miniBox(rect: RotatedRect): List<Point> {
        val corners = Array(4) { Point() }
        rect.points(corners)
        val p = corners.sortedBy { it.x }
        val (topLeft, bottomLeft) = if (p[1].y > p[0].y) p[0] to p[1] else p[1] to p[0]
        val (topRight, bottomRight) = if (p[3].y > p[2].y) p[2] to p[3] else p[3] to p[2]
        return listOf(topLeft, topRight, bottomRight, bottomLeft)
    }

    // Mean probability inside the box.
    private fun boxScore(pred: Mat, box: List<Point>): Double {
        val xMin = floor(box.minOf { it.x }).toInt().coerceIn(0, pred.cols() - 1)
        val xMax = ceil(box.maxOf { it.x }).toInt().coerceIn(0, pred.cols() - 1)
        val yMin = floor(box.minOf { it.y }).toInt().coerceIn(0, pred.rows() - 1)
        val yMax = ceil(box.maxOf { it.y }).toInt().coerceIn(0, pred.rows() - 1)
        val mask = Mat.zeros(yMax - yMin + 1, xMax - xMin + 1, CvType.CV_8UC1)
        val polygon = MatOfPoint(*box.map { Point((it.x - xMin).roundToInt().toDouble(), (it.y - yMin).roundToInt().toDouble()) }.toTypedArray())
        val region = pred.submat(yMin, yMax + 1, xMin, xMax + 1)
        try {
            Imgproc.fillPoly(mask, listOf(polygon), Scalar(1.0))
            return Core.mean(region, mask).`val`[0]
        } finally {
            mask.release()
            polygon.release()
            region.release()
        }
    }

    // By the top-left corner's y, then x; boxes whose tops lie within 10 px of each other count as one row.
    private fun sortBoxes(boxes: List<List<Point>>): List<List<Point>> {
        val sorted = boxes.sortedWith(compareBy({ it[0].y }, { it[0].x })).toMutableList()
        for (i in 0 until sorted.size - 1) {
            for (j in i downTo 0) {
                if (abs(sorted[j + 1][0].y - sorted[j][0].y) < 10 && sorted[j + 1][0].x < sorted[j][0].x) {
                    sorted[j] = sorted[j + 1].also { sorted[j + 1] = sorted[j] }
                } else {
                    break
                }
            }
        }
        return sorted
    }

    private fun distance(a: Point, b: Point) = hypot(a.x - b.x, a.y - b.y)
}
