/*
 * Optional settings for the geofences that addGeofences registers: responsiveness and initial
 * triggers.
 */
package com.jalderix.nitro.nitrogeolocation

data class GeofencingOptions(
  val notificationResponsiveness: Double?,
  val initialTriggerEnter: Boolean?,
  val initialTriggerExit: Boolean?,
  val initialTriggerDwell: Boolean?,
)
