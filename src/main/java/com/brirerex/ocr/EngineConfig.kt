package com.brirerex.ocr

/**
 * Engine settings. classifierBatchSize is the batch of the text-direction classifier, which runs only with a
 * classifier model; the engine is created from the detection and recognition models alone.
 */
data class EngineConfig(
    val classifierBatchSize: Int,
)
