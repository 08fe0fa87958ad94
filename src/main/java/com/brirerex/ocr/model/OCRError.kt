package com.brirerex.ocr.model

sealed class OCRError(message: String, cause: Throwable?) : Exception(message, cause) {
    /** The image could not be decoded, or not within the memory at hand. */
    class DecodeError(message: String, cause: Throwable? = null) : OCRError(message, cause)
}
