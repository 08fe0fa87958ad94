// Stand-in for OpenCV's Android bitmap bridge (org.opencv.android.Utils, shipped only in OpenCV's Android AAR): copies
// a Bitmap's pixels into a Mat of the served org.openpnp:opencv jar, as the AAR's native code does.
package org.opencv.android

import android.graphics.Bitmap
import org.opencv.core.CvType
import org.opencv.core.Mat

object Utils {
  /** Fills [mat] with the bitmap as CV_8UC4 in RGBA order. */
  @JvmStatic
  fun bitmapToMat(bitmap: Bitmap, mat: Mat) {
    val width = bitmap.width
    val height = bitmap.height
    val pixels = IntArray(width * height)
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
    val bytes = ByteArray(pixels.size * 4)
    for (i in pixels.indices) {
      val argb = pixels[i]
      bytes[i * 4] = (argb shr 16).toByte()
      bytes[i * 4 + 1] = (argb shr 8).toByte()
      bytes[i * 4 + 2] = argb.toByte()
      bytes[i * 4 + 3] = (argb ushr 24).toByte()
    }
    mat.create(height, width, CvType.CV_8UC4)
    mat.put(0, 0, bytes)
  }
}
