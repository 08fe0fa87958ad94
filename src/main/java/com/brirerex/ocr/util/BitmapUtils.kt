/*
 * Decodes an image into a BGR OpenCV Mat, downsampled during decoding. A bounds-only pass reads
 * the size, a second pass decodes at the chosen power-of-two sample size, and the Bitmap is then
 * converted and recycled. The caller is left owning only the returned Mat.
 */
package com.brirerex.ocr.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.brirerex.ocr.model.OCRError

import java.io.InputStream

import org.opencv.android.Utils
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc

import kotlin.math.max

object BitmapUtils {
    /**
     * Decodes the image with the smallest power-of-two sample size that brings its longest side to maxSide or
     * less. openStream is called twice: once for the bounds, once for the pixels.
     */
    fun decodeSampledBGR(openStream: () -> InputStream, maxSide: Int): DecodedBGRImage {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        openStream().use { BitmapFactory.decodeStream(it, null, bounds) }
        val width = bounds.outWidth
        val height = bounds.outHeight
        if (width <= 0 || height <= 0) throw OCRError.DecodeError("Unable to decode image")

        var sampleSize = 1
        // For example, 4000×3000 with maxSide 1024 tests 4000, then 2000, then 1000 (integer
        // division), so sampleSize ends at 4.
        while (max(width, height) / sampleSize > maxSide) sampleSize *= 2
        val options = BitmapFactory.Options().apply {
            inSampleSize = sampleSize
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        val bitmap = openStream().use { BitmapFactory.decodeStream(it, null, options) }
            ?: throw OCRError.DecodeError("Unable to decode image")
        return try {
            val mat = bitmapToBGRMat(bitmap)
            // The first two sizes come from the bounds pass and are the source's full size; the
            // next two are the decoded Mat's actual size.
            DecodedBGRImage(mat, width, height, mat.cols(), mat.rows(), sampleSize)
        } finally {
            bitmap.recycle()
        }
    }

    fun bitmapToBGRMat(bitmap: Bitmap): Mat {
        val rgba = Mat()
        try {
            Utils.bitmapToMat(bitmap, rgba)
            // bitmapToMat yields four-channel RGBA; this conversion drops alpha and reorders to
            // BGR. The temporary RGBA Mat is released on every path.
            return Mat().also { Imgproc.cvtColor(rgba, it, Imgproc.COLOR_RGBA2BGR) }
        } finally {
            rgba.release()
        }
    }
}
