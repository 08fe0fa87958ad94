/*
 * Pairs a flat float tensor for recognition with the shape describing its layout.
 */
package com.brirerex.ocr.preprocess

data class RecPreprocessResult(
    val tensorData: FloatArray,
    val shape: LongArray,
)
