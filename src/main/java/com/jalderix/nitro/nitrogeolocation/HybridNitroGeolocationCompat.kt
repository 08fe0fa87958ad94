/*
 * Adapts the compat callback API onto one private HybridNitroGeolocation. Each request converts
 * the compat options into LocationRequestOptions, runs through withPermission, and converts each
 * response or error back into the compat shapes. Watches get numeric ids from a counter, and
 * watchTokens keeps each id against the token that the inner watch returned, so clearWatch and
 * stopObserving can end them. The configuration set through setRNConfiguration decides whether
 * permission is requested before a request runs.
 */
package com.jalderix.nitro.nitrogeolocation

import com.jalderix.nitro.core.NitroModules

/**
 * NitroGeolocationCompat, the callback API of React Native's geolocation: positions come from NitroGeolocation's
 * requests, errors carry the web's codes (1 permission denied, 2 position unavailable, 3 timeout), and unless the
 * configuration skips permission requests, each position request asks for the permission first.
 */
class HybridNitroGeolocationCompat : HybridNitroGeolocationCompatSpec() {
  private val geolocation = HybridNitroGeolocation()
  /**
   * Maps each compat watch id to the inner watch token; an entry exists only once the watch
   * request has actually run.
   */
  private val watchTokens = mutableMapOf<Double, String>()
  private var nextWatchId = 0.0
  private var configuration = CompatGeolocationConfigurationInternal(false, null)

  /**
   * Created on first use, so the application context must be non-null then or the !! throws; a
   * denied permission reaches the caller's error callback with code 1.
   */
  private val permissionHandler by lazy {
    LocationPermissionHandler(NitroModules.applicationContext!!) { state, onGranted, onError ->
      when (state) {
        is PositionState.Granted -> onGranted?.invoke()
        is PositionState.Denied -> onError?.invoke(error(1.0, "Location permission was not granted"))
      }
    }
  }

  override fun setRNConfiguration(config: CompatGeolocationConfigurationInternal) {
    configuration = config
  }

  override fun requestAuthorization(success: (() -> Unit)?, error: ((CompatGeolocationError) -> Unit)?) {
    permissionHandler.checkLocationPermission(success, error)
  }

  override fun getCurrentPosition(
    success: (CompatGeolocationResponse) -> Unit,
    options: CompatGeolocationOptions,
    error: ((CompatGeolocationError) -> Unit)?,
  ) {
    withPermission(error) {
      geolocation.getCurrentPosition({ success(toCompat(it)) }, toRequestOptions(options)) { error?.invoke(error(it.code, it.message)) }
    }
  }

  override fun watchPosition(
    success: (CompatGeolocationResponse) -> Unit,
    options: CompatGeolocationOptions,
    error: ((CompatGeolocationError) -> Unit)?,
  ): Double {
    // Ids start at 0.0 and rise by 1 per call, and the id is returned at once, even while the
    // watch still waits on the permission.
    val id = nextWatchId++
    withPermission(error) {
      watchTokens[id] =
        geolocation.watchPosition({ success(toCompat(it)) }, toRequestOptions(options)) { error?.invoke(error(it.code, it.message)) }
    }
    return id
  }

  override fun stopObserving() {
    watchTokens.clear()
    geolocation.stopObserving()
  }

  override fun clearWatch(watchId: Double) {
    // An unknown or already cleared id removes nothing, so no unwatch call is made.
    watchTokens.remove(watchId)?.let { geolocation.unwatch(it) }
  }

  private fun withPermission(error: ((CompatGeolocationError) -> Unit)?, request: () -> Unit) {
    // When permission requests are skipped, the request runs synchronously within this call.
    if (configuration.skipPermissionRequests) request() else permissionHandler.checkLocationPermission(request, error)
  }

  private fun error(code: Double, message: String) = CompatGeolocationError(code, message, 1.0, 2.0, 3.0)

  /**
   * enableHighAccuracy true picks HIGH, and false or absent picks BALANCED; granularity,
   * maxUpdates, maxUpdateDelay and waitForAccurateLocation stay null, which LocationOptions.from,
   * for one, reads as no granularity, no update limit, 0.0 and false.
   */
  private fun toRequestOptions(options: CompatGeolocationOptions) =
    LocationRequestOptions(
      LocationAccuracyOptions(if (options.enableHighAccuracy == true) AndroidAccuracyPreset.HIGH else AndroidAccuracyPreset.BALANCED, null),
      null,
      options.interval,
      options.fastestInterval,
      options.timeout,
      options.maximumAge,
      options.distanceFilter,
      null,
      null,
      null,
    )

  /**
   * Latitude, longitude and accuracy pass through unchanged; a null altitude, altitude accuracy,
   * heading or speed becomes a NullableDouble holding NullType rather than being dropped.
   */
  private fun toCompat(response: GeolocationResponse): CompatGeolocationResponse {
    fun nullable(value: Double?) = value?.let { NullableDouble.create(it) } ?: NullableDouble.create(com.jalderix.nitro.core.NullType)
    val coords = response.coords
    return CompatGeolocationResponse(
      CompatGeolocationCoordinates(
        coords.latitude, coords.longitude, nullable(coords.altitude), coords.accuracy,
        nullable(coords.altitudeAccuracy), nullable(coords.heading), nullable(coords.speed),
      ),
      response.timestamp,
    )
  }
}
