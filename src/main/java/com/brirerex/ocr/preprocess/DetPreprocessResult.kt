package com.brirerex.ocr.preprocess

/**
 * Detection input: 1×3×H×W float32 tensor normalized as (val/255 - mean)/std,
 * together with the size of the source image.
 */
data class DetPreprocessResult(
    val tensorData: FloatArray,
    val shape: LongArray,
    val originalH: Int,
    val originalW: Int,
)
