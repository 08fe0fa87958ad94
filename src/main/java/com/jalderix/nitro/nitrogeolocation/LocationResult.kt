/*
 * Four-way outcome: granted, an error carrying a message, cancelled, or a request still needed.
 */
package com.jalderix.nitro.nitrogeolocation

sealed class LocationResult {
  object Granted : LocationResult()
  data class Error(
    val message: String
  ) : LocationResult()
  object Cancelled : LocationResult()
  object RequestNeeded : LocationResult()
}
