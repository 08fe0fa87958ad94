/*
 * Turns an image into the normalized, channel-first float tensor used for detection, plus its
 * shape and the source size. The Bitmap overload converts to a BGR Mat, passes it to the Mat
 * overload and releases it afterwards, even if preprocessing throws. The Mat overload can swap to
 * RGB, then resizes through ImageUtils, scales to [0,1], subtracts the mean, divides by the std
 * and copies each channel plane into one flat array. Each Mat made inside is released by the
 * method that made it, while a Mat passed in by the caller is left for the caller to release.
 */
package com.brirerex.ocr.preprocess

import android.graphics.Bitmap

import com.brirerex.ocr.util.BitmapUtils
import com.brirerex.ocr.util.ImageUtils

import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Scalar
import org.opencv.imgproc.Imgproc

object DetPreprocessor {
    /**
     * Mean and std are applied by channel index in the working Mat's order, so in BGR mode index 0
     * is applied to blue.
     */
    private val mean = doubleArrayOf(0.485, 0.456, 0.406)
    private val std = doubleArrayOf(0.229, 0.224, 0.225)

    fun preprocess(
        bitmap: Bitmap,
        limitSideLen: Int,
        limitType: String,
        maxSideLimit: Int,
        imgMode: String,
    ): DetPreprocessResult {
        val mat = BitmapUtils.bitmapToBGRMat(bitmap)
        return try {
            preprocess(mat, limitSideLen, limitType, maxSideLimit, imgMode)
        } finally {
            mat.release()
        }
    }

    fun preprocess(
        src: Mat,
        limitSideLen: Int,
        limitType: String,
        maxSideLimit: Int,
        imgMode: String,
    ): DetPreprocessResult {
        val origH = src.rows()
        val origW = src.cols()

        var working = src
        // The mode check ignores case, so "rgb" and "Rgb" also swap channels, and any other value
        // keeps BGR.
        if (imgMode.uppercase() == "RGB") {
            val rgb = Mat()
            Imgproc.cvtColor(src, rgb, Imgproc.COLOR_BGR2RGB)
            working = rgb
        }

        val resized = ImageUtils.resizeToMultipleOf32(working, limitSideLen, limitType, maxSideLimit)
        // The identity check releases only the RGB copy made above and never the caller's src.
        if (working !== src) working.release()

        val h = resized.rows()
        val w = resized.cols()

        // The size comes from the resized dimensions, not the original ones; for example, a
        // 640×480 result needs 3·480·640 = 921600 floats.
        val data = FloatArray(3 * h * w)
        val floatMat = Mat()
        val channels = mutableListOf<Mat>()
        try {
            // Scaling happens during the type conversion; for example, a value of 255 becomes 1.0,
            // and then (1.0 − 0.485) / 0.229 ≈ 2.249 on channel 0.
            resized.convertTo(floatMat, CvType.CV_32FC3, 1.0 / 255.0)
            Core.subtract(floatMat, Scalar(mean[0], mean[1], mean[2]), floatMat)
            Core.divide(floatMat, Scalar(std[0], std[1], std[2]), floatMat)

            Core.split(floatMat, channels)
            val plane = FloatArray(h * w)
            for (ch in 0 until 3) {
                channels[ch].get(0, 0, plane)
                // Plane ch is copied to offset ch·h·w, so all of channel 0 comes first, then all
                // of channel 1, then all of channel 2 (CHW layout).
                System.arraycopy(plane, 0, data, ch * h * w, h * w)
            }
        } finally {
            channels.forEach { it.release() }
            floatMat.release()
            resized.release()
        }

        // The shape is 1×3×h×w from the resized size, while origH and origW keep the size before
        // resizing.
        return DetPreprocessResult(data, longArrayOf(1, 3, h.toLong(), w.toLong()), origH, origW)
    }
}
