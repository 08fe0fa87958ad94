/*
 * Reports whether location is available, with an optional reason string.
 */
package com.jalderix.nitro.nitrogeolocation

data class LocationAvailability(
  val available: Boolean,
  val reason: String?,
)
