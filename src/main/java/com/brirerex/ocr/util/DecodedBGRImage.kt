/*
 * Holds a decoded BGR Mat with its source size, decoded size and sample size; release() frees only
 * the Mat.
 */
package com.brirerex.ocr.util

import org.opencv.core.Mat

data class DecodedBGRImage(
    val mat: Mat,
    val sourceWidth: Int,
    val sourceHeight: Int,
    val decodedWidth: Int,
    val decodedHeight: Int,
    val sampleSize: Int,
) {
    fun release() {
        mat.release()
    }
}
