package com.brirerex.ocr.model

import org.opencv.core.Point

/** One recognised line: its text, the mean confidence of its characters, and its box. */
data class OCRResult(
    val text: String,
    val confidence: Float,
    val box: TextBox,
)

/** A text box's corners in the recognised image's pixels: top-left, top-right, bottom-right, bottom-left. */
data class TextBox(
    val points: List<Point>,
)
