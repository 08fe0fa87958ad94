/*
 * A position: latitude, longitude and accuracy are always set; altitude, its accuracy, heading and
 * speed may be null.
 */
package com.jalderix.nitro.nitrogeolocation

data class GeolocationCoordinates(
  val latitude: Double,
  val longitude: Double,
  val altitude: Double?,
  val accuracy: Double,
  val altitudeAccuracy: Double?,
  val heading: Double?,
  val speed: Double?,
)
