/*
 * Flags for location services and for the GPS, network and passive providers.
 */
package com.jalderix.nitro.nitrogeolocation

data class LocationProviderStatus(
  val locationServicesEnabled: Boolean,
  val gpsAvailable: Boolean,
  val networkAvailable: Boolean,
  val passiveAvailable: Boolean,
)
