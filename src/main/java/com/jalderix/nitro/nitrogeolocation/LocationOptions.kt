package com.jalderix.nitro.nitrogeolocation

/**
 * A location request's options with the defaults filled in, built from what JS passed. Times are milliseconds,
 * distances metres.
 */
data class LocationOptions(
  val accuracy: AndroidAccuracyPreset,
  val interval: Double,
  val minUpdateInterval: Double,
  val granularity: AndroidGranularity?,
  val waitForAccurateLocation: Boolean,
  val maxUpdateDelay: Double,
  val distanceFilter: Double,
  val maximumAge: Double?,
  val maxUpdates: Int?,
  val timeout: Double,
) {
  companion object {
    fun from(options: LocationRequestOptions?): LocationOptions =
      LocationOptions(
        options?.accuracy?.android ?: AndroidAccuracyPreset.HIGH,
        options?.interval ?: 10_000.0,
        options?.fastestInterval ?: 5_000.0,
        options?.granularity,
        options?.waitForAccurateLocation == true,
        options?.maxUpdateDelay ?: 0.0,
        options?.distanceFilter ?: 0.0,
        options?.maximumAge,
        options?.maxUpdates?.toInt(),
        options?.timeout ?: 600_000.0,
      )
  }
}

/** PositionRequest's name for the same resolved options. */
typealias GeolocationOptions = LocationOptions

/** What a PositionRequest resolves with: a fix, or the error that ended it. */
sealed class Position {
  data class Fix(val location: android.location.Location) : Position()
  data class Failure(val error: LocationError) : Position()
}
