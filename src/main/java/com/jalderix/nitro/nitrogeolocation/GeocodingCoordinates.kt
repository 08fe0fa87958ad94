/*
 * The latitude and longitude that reverseGeocode looks up.
 */
package com.jalderix.nitro.nitrogeolocation

data class GeocodingCoordinates(
  val latitude: Double,
  val longitude: Double,
)
