/*
 * Request options as passed from JS, with every field nullable; LocationOptions.from resolves the
 * nulls into defaults, such as a 10,000 interval.
 */
package com.jalderix.nitro.nitrogeolocation

data class LocationRequestOptions(
  val accuracy: LocationAccuracyOptions?,
  val granularity: AndroidGranularity?,
  val interval: Double?,
  val fastestInterval: Double?,
  val timeout: Double?,
  val maximumAge: Double?,
  val distanceFilter: Double?,
  val maxUpdates: Double?,
  val maxUpdateDelay: Double?,
  val waitForAccurateLocation: Boolean?,
)
