/*
 * Carries one processed document image with its metadata and flattens it into a string-keyed map.
 * The map also holds a normalized copy of the corner quad, scaled by the source size.
 */
package com.brirerex.ocr.util

import org.opencv.core.Point

/**
 * quad holds corners in source pixels. The mask fields default to null, and cleanMarks fills them.
 */
data class DocumentImagePayload(
    val imageBytes: ByteArray,
    val mimeType: String,
    val width: Int,
    val height: Int,
    val sourceWidth: Int,
    val sourceHeight: Int,
    val quad: List<Point>,
    val confidence: Double,
    val fallback: Boolean,
    val mode: String,
    val maskBytes: ByteArray? = null,
    val maskMimeType: String? = null,
    val removedMaskCoverage: Double? = null
) {
    /**
     * Returns a new mutable map, so callers can add keys. Null mask fields appear as null entries
     * rather than missing keys.
     */
    fun toPayload(): MutableMap<String, Any?> = mutableMapOf(
        "imageData" to imageBytes,
        "mimeType" to mimeType,
        "width" to width,
        "height" to height,
        "sourceWidth" to sourceWidth,
        "sourceHeight" to sourceHeight,
        "quad" to quad.toPayload(),
        "normalizedQuad" to quad.toNormalizedPayload(sourceWidth, sourceHeight),
        "confidence" to confidence,
        "fallback" to fallback,
        "mode" to mode,
        "maskData" to maskBytes,
        "maskMimeType" to maskMimeType,
        "removedMaskCoverage" to removedMaskCoverage
    )
}
