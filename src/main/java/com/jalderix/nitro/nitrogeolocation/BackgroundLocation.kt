/*
 * One recorded background location: its source, background flag, optional provider, mock flag,
 * activity and battery, plus coordinates and times.
 */
package com.jalderix.nitro.nitrogeolocation

data class BackgroundLocation(
  val source: BackgroundLocationSource,
  val isFromBackground: Boolean,
  val provider: LocationProviderUsed?,
  val mocked: Boolean?,
  val recordedAt: Double,
  val activity: DetectedActivity?,
  val battery: BatterySnapshot?,
  val coords: GeolocationCoordinates,
  val timestamp: Double,
)
