/*
 * The whole background tracking configuration, with every field nullable: tracking mode, accuracy,
 * granularity, intervals, distance filter, storage limits, terminate and boot flags, per-platform
 * sections, and the geofencing, activity recognition and HTTP sync options.
 * HybridNitroBackgroundLocation passes it to configure and start.
 */
package com.jalderix.nitro.nitrogeolocation

data class BackgroundLocationOptions(
  val trackingMode: BackgroundTrackingMode?,
  val accuracy: LocationAccuracyOptions?,
  val granularity: AndroidGranularity?,
  val interval: Double?,
  val fastestInterval: Double?,
  val distanceFilter: Double?,
  val maxUpdateDelay: Double?,
  val waitForAccurateLocation: Boolean?,
  val persist: Boolean?,
  val maxStoredLocations: Double?,
  val maxStoredEvents: Double?,
  val stopOnTerminate: Boolean?,
  val startOnBoot: Boolean?,
  val android: AndroidBackgroundLocationOptions?,
  val ios: IOSBackgroundLocationOptions?,
  val geofencing: GeofencingOptions?,
  val activityRecognition: ActivityRecognitionOptions?,
  val sync: BackgroundHttpSyncOptions?,
)
