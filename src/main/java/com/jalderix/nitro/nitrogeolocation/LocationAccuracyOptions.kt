/*
 * Pairs an optional Android preset with an optional iOS preset.
 */
package com.jalderix.nitro.nitrogeolocation

data class LocationAccuracyOptions(
  val android: AndroidAccuracyPreset?,
  val ios: IOSAccuracyPreset?,
)
