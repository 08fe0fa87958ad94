/*
 * One background event: its type, time, and any geofences or activity involved.
 */
package com.jalderix.nitro.nitrogeolocation

data class BackgroundEventEnvelope(
  val type: BackgroundEventType,
  val timestamp: Double,
  val geofenceIdentifiers: Array<String>?,
  val activity: DetectedActivity?,
)
