/*
 * A location error given as a numeric code and a message.
 */
package com.jalderix.nitro.nitrogeolocation

data class LocationError(
  val code: Double,
  val message: String,
)
