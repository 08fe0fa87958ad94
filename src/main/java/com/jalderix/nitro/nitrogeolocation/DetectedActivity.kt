/*
 * A detected activity type with the confidence reported for it.
 */
package com.jalderix.nitro.nitrogeolocation

data class DetectedActivity(
  val type: DetectedActivityType,
  val confidence: Double,
)
