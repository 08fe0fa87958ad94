/*
 * A position with its timestamp, plus optional mock flag and provider.
 */
package com.jalderix.nitro.nitrogeolocation

data class GeolocationResponse(
  val coords: GeolocationCoordinates,
  val timestamp: Double,
  val mocked: Boolean?,
  val provider: LocationProviderUsed?,
)
