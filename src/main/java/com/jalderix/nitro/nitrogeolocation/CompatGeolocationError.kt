/*
 * A compat error: its code and message, with the three code constants carried as fields.
 */
package com.jalderix.nitro.nitrogeolocation

data class CompatGeolocationError(
  val code: Double,
  val message: String,
  val PERMISSION_DENIED: Double,
  val POSITION_UNAVAILABLE: Double,
  val TIMEOUT: Double,
)
