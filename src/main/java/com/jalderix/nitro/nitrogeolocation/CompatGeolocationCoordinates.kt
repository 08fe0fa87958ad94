/*
 * Compat coordinates: latitude, longitude and accuracy are always set; altitude, its accuracy,
 * heading and speed are NullableDouble and may be null.
 */
package com.jalderix.nitro.nitrogeolocation

data class CompatGeolocationCoordinates(
  val latitude: Double,
  val longitude: Double,
  val altitude: NullableDouble?,
  val accuracy: Double,
  val altitudeAccuracy: NullableDouble?,
  val heading: NullableDouble?,
  val speed: NullableDouble?,
)
