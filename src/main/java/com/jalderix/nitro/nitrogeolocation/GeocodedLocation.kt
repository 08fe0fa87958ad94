/*
 * A place found by geocode: latitude, longitude and optional accuracy.
 */
package com.jalderix.nitro.nitrogeolocation

data class GeocodedLocation(
  val latitude: Double,
  val longitude: Double,
  val accuracy: Double?,
)
