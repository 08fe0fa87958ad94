package com.brirerex.ocr.model

/**
 * The lines of one run, top to bottom and left to right, with the time of each stage in milliseconds.
 * coldLoadTimeMs is the models' load time, on the engine's first run only.
 */
data class OCRRunResult(
    val results: List<OCRResult>,
    val detectionTimeMs: Double,
    val detPreprocessMs: Double,
    val detInferenceMs: Double,
    val detPostprocessMs: Double,
    val recognitionTimeMs: Double,
    val recPreprocessMs: Double,
    val recInferenceMs: Double,
    val recPostprocessMs: Double,
    val totalTimeMs: Double,
    val pipelineOverheadMs: Double,
    val coldLoadTimeMs: Double,
    val lineCount: Int,
    val detInputShape: List<Long>,
    val recInputShapes: List<List<Long>>,
    val perLineRecMs: List<Double>,
)
