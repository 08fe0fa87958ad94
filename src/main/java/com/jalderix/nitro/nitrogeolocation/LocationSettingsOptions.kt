/*
 * Settings check options, holding only the optional per-platform accuracy.
 */
package com.jalderix.nitro.nitrogeolocation

data class LocationSettingsOptions(
  val accuracy: LocationAccuracyOptions?,
)
