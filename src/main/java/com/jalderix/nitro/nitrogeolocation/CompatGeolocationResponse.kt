/*
 * A compat position: its coordinates together with a timestamp.
 */
package com.jalderix.nitro.nitrogeolocation

data class CompatGeolocationResponse(
  val coords: CompatGeolocationCoordinates,
  val timestamp: Double,
)
