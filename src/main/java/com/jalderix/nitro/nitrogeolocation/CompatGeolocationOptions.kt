/*
 * Options for a compat position request; every field may be null.
 */
package com.jalderix.nitro.nitrogeolocation

data class CompatGeolocationOptions(
  val timeout: Double?,
  val maximumAge: Double?,
  val enableHighAccuracy: Boolean?,
  val distanceFilter: Double?,
  val interval: Double?,
  val fastestInterval: Double?,
)
