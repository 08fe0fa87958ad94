package com.brirerex.ocr

/**
 * Pipeline settings. The detector resizes by detLimitSideLen under detLimitType ("max" caps the longest side,
 * "min" raises the shortest), then caps the longest side at maxSideLen; at most maxCandidates text boxes are kept,
 * and lines are recognised recBatchSize at a time.
 */
data class PaddleOCRConfig(
    val maxSideLen: Int,
    val detLimitType: String,
    val detLimitSideLen: Int,
    val maxCandidates: Int,
    val recBatchSize: Int,
)
