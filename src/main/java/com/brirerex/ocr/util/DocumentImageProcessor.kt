package com.brirerex.ocr.util

import geometry.Point2
import kotlin.math.max

internal fun Map<String, *>.string(key: String, fallback: String): String =
    this[key] as? String ?: fallback

/**
 * Any Number is accepted, and toInt truncates, so 2.9 reads as 2.
 */
internal fun Map<String, *>.int(key: String, fallback: Int): Int =
    (this[key] as? Number)?.toInt() ?: fallback

internal fun Map<String, *>.double(key: String, fallback: Double): Double =
    (this[key] as? Number)?.toDouble() ?: fallback

/**
 * Only a real Boolean is used; the string "true" falls back.
 */
internal fun Map<String, *>.bool(key: String, fallback: Boolean): Boolean =
    this[key] as? Boolean ?: fallback

internal fun List<Point2>.toPayload(): List<Map<String, Double>> =
    map { point -> mapOf("x" to point.x, "y" to point.y) }

// Coordinates are scaled to the source size and clamped to [0, 1].
internal fun List<Point2>.toNormalizedPayload(width: Int, height: Int): List<Map<String, Double>> {
    // max(1, …) keeps a zero or negative size from dividing by zero. For example, x 300 on width
    // 600 gives 0.5, and x 700 is clamped to 1.0.
    val safeWidth = max(1, width).toDouble()
    val safeHeight = max(1, height).toDouble()
    return map { point ->
        mapOf(
            "x" to (point.x / safeWidth).coerceIn(0.0, 1.0),
            "y" to (point.y / safeHeight).coerceIn(0.0, 1.0)
        )
    }
}
