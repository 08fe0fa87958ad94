/*
 * One geofence: identifier, centre and radius, with optional enter, exit and dwell flags,
 * loitering delay and expiry.
 */
package com.jalderix.nitro.nitrogeolocation

data class GeofenceRegion(
  val identifier: String,
  val latitude: Double,
  val longitude: Double,
  val radius: Double,
  val notifyOnEnter: Boolean?,
  val notifyOnExit: Boolean?,
  val notifyOnDwell: Boolean?,
  val loiteringDelay: Double?,
  val expirationDuration: Double?,
)
