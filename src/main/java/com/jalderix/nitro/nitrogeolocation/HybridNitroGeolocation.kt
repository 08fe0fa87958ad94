/*
 * Implements the NitroGeolocation API with the platform's LocationManager, SensorManager and
 * Geocoder, answering through callbacks or through already resolved promises. One-shot requests
 * are tracked in pending by id until finish removes them, so whichever of fix, failure or timeout
 * comes first wins and the rest are ignored. Location and heading watches are listeners kept by
 * token, which lets unwatch and stopObserving unregister them. Position callbacks, timeouts and
 * sensor events run on a main-looper handler, and pre-Android 13 geocoding runs on a single worker
 * thread. Permission is checked before each position operation.
 */
package com.jalderix.nitro.nitrogeolocation

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.GeomagneticField
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.core.os.HandlerCompat
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.jalderix.nitro.core.NitroModules
import com.jalderix.nitro.core.Promise
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * NitroGeolocation over Android's LocationManager: one-shot positions try the GPS, then the network provider, until
 * the request's timeout; watches take updates from the GPS provider (the network one for lower accuracy). Errors
 * carry the web's codes: 1 permission denied, 2 position unavailable, 3 timeout.
 */
class HybridNitroGeolocation : HybridNitroGeolocationSpec() {
  /**
   * Looked up on every access. It throws IllegalStateException when the runtime has no application
   * context, including during construction, because the geocoder initializer below reads it.
   */
  private val context: ReactApplicationContext
    get() = NitroModules.applicationContext ?: throw IllegalStateException("The Nitro runtime has no application context")
  /**
   * Both managers are getters, so the system service is fetched again on each use.
   */
  private val locationManager get() = context.getSystemService(android.content.Context.LOCATION_SERVICE) as LocationManager
  private val sensorManager get() = context.getSystemService(android.content.Context.SENSOR_SERVICE) as SensorManager
  /**
   * Timeouts are posted to this main-looper handler, fix callbacks are posted to it, and heading
   * events are delivered on it.
   */
  private val handler = Handler(Looper.getMainLooper())
  /**
   * A single thread, so blocking geocoder calls before Android 13 run one after another.
   */
  private val worker = Executors.newSingleThreadExecutor()
  /**
   * One-shot requests still open, keyed by id. finish is the only place that removes an entry, so
   * being present here means the request has not been answered yet.
   */
  private val pending = ConcurrentHashMap<UUID, PositionRequest>()
  /**
   * Location listeners keyed by token, so unwatch can pass the same listener object to
   * removeUpdates.
   */
  private val watches = ConcurrentHashMap<String, LocationListener>()
  /**
   * Heading listeners keyed by token; unwatch and stopObserving unregister them.
   */
  private val headingWatches = ConcurrentHashMap<String, SensorEventListener>()
  /**
   * Null until setConfiguration is called; while null, requestPermission never asks for background
   * location.
   */
  private var configuration: GeolocationConfiguration? = null
  /**
   * Created together with the object, so constructing this class needs the application context.
   */
  private val geocoder = Geocoder(context)

  override fun setConfiguration(config: GeolocationConfiguration) {
    configuration = config
  }

  override fun stopObserving() {
    // unwatch removes keys from watches during this loop. ConcurrentHashMap's weakly consistent
    // key view allows that without a ConcurrentModificationException.
    watches.keys.forEach { unwatch(it) }
    headingWatches.values.forEach { sensorManager.unregisterListener(it) }
    headingWatches.clear()
  }

  private fun granted(permission: String) =
    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

  /**
   * Either the fine or the coarse permission counts as granted, so a coarse-only grant passes
   * every position check.
   */
  private fun permissionStatus(): PermissionStatus =
    if (granted(Manifest.permission.ACCESS_FINE_LOCATION) || granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
      PermissionStatus.GRANTED
    } else {
      PermissionStatus.DENIED
    }

  /** Asks through the current activity for what is missing; ALWAYS in the configuration wants the background one too. */
  override fun requestPermission(success: (PermissionStatus) -> Unit, error: ((LocationError) -> Unit)?) {
    // Background location is a separate permission only from Android 10 (Q). On older versions
    // ALWAYS asks for nothing extra.
    val always = configuration?.authorizationLevel == AuthorizationLevel.ALWAYS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    // When everything needed is already held, success is called at once and no dialog is shown.
    if (permissionStatus() == PermissionStatus.GRANTED && (!always || granted(Manifest.permission.ACCESS_BACKGROUND_LOCATION))) {
      return success(PermissionStatus.GRANTED)
    }
    // Needs a PermissionAwareActivity in front. Without one, the error callback gets code 1 and
    // success is never called.
    val activity = context.currentActivity as? PermissionAwareActivity
      ?: return error?.invoke(LocationUnits.createLocationError(1.0, "No activity to ask for the location permission")) ?: Unit
    val permissions = mutableListOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    if (always) permissions += Manifest.permission.ACCESS_BACKGROUND_LOCATION
    // The listener ignores the result arrays and rereads the permission state. It therefore
    // reports GRANTED when fine or coarse was given even if background was refused, and it returns
    // true.
    activity.requestPermissions(permissions.toTypedArray(), 2025, PermissionListener { _, _, _ ->
      success(permissionStatus())
      true
    })
  }

  /**
   * Resolves immediately with the current state and never asks the user.
   */
  override fun checkPermission(): Promise<PermissionStatus> = Promise.resolved(permissionStatus())

  override fun getCurrentPosition(
    success: (GeolocationResponse) -> Unit,
    options: LocationRequestOptions?,
    error: ((LocationError) -> Unit)?,
  ) {
    // The resolver is called once; a failure with no error callback is dropped.
    requestPosition(LocationOptions.from(options)) { position ->
      when (position) {
        is Position.Fix -> success(AddressMapper.toGeolocationResponse(position.location, null))
        is Position.Failure -> error?.invoke(position.error)
      }
    }
  }

  /**
   * HIGH tries GPS first, and every other preset tries network first. Providers that are off, or
   * whose check throws, are left out, so the list can be empty.
   */
  private fun providers(accuracy: AndroidAccuracyPreset): List<String> =
    (if (accuracy == AndroidAccuracyPreset.HIGH) listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
    else listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER))
      .filter { runCatching { locationManager.isProviderEnabled(it) }.getOrDefault(false) }

  /**
   * A cached fix no older than maximumAge answers at once; else each enabled provider is asked in turn until one
   * gives a fix or the deadline passes.
   */
  @SuppressLint("MissingPermission")
  private fun requestPosition(options: LocationOptions, resolver: (Position) -> Unit) {
    if (permissionStatus() != PermissionStatus.GRANTED) {
      return resolver(Position.Failure(LocationHelpers.securityError("Location permission not granted")))
    }
    val providers = providers(options.accuracy)
    if (providers.isEmpty()) {
      return resolver(Position.Failure(LocationUnits.createLocationError(2.0, "No location provider available")))
    }
    val maximumAge = LocationHelpers.getMaximumAgeOrDefault(options, 0.0)
    // The newest last-known fix across the providers is compared in milliseconds against
    // wall-clock age. For example, with maximumAge 5000 a fix taken 3000 ms ago answers at once,
    // but one taken 6000 ms ago does not.
    lastKnown(providers)?.takeIf { System.currentTimeMillis() - it.time <= maximumAge }?.let {
      return resolver(Position.Fix(it))
    }
    // The deadline is on the elapsed-realtime clock, which changes to the wall clock do not move.
    val request = PositionRequest(
      UUID.randomUUID(), resolver, options, handler, providers,
      SystemClock.elapsedRealtime() + LocationUnits.toMillis(options.timeout),
    )
    // Registered before the timeout is posted and before the first provider is asked, so finish
    // called from either path finds it.
    pending[request.id] = request
    // The timeout is tagged with request.id as its token, which lets finish cancel it with
    // removeCallbacksAndMessages.
    HandlerCompat.postDelayed(
      handler,
      { finish(request, Position.Failure(LocationUnits.createLocationError(3.0, "Location request timed out"))) },
      request.id,
      request.getRemainingMillis(),
    )
    askProvider(request)
  }

  @SuppressLint("MissingPermission")
  private fun askProvider(request: PositionRequest) {
    // Stored on the request so finish can cancel the provider currently being asked; each new
    // attempt replaces the previous signal.
    val signal = CancellationSignal().also { request.cancellationSignal = it }
    try {
      LocationManagerCompat.getCurrentLocation(
        locationManager, request.providers[request.providerIndex], signal, { request.handler.post(it) },
      ) { location ->
        when {
          location != null -> finish(request, Position.Fix(location))
          // A null fix moves on to the next provider, but only while the request is still pending.
          // For example, with [gps, network], a null from gps raises the index to 1 and network is
          // asked; a second null makes the index 2, fails this test, and ends the request with
          // code 2.
          ++request.providerIndex < request.providers.size && pending.containsKey(request.id) -> askProvider(request)
          else -> finish(request, Position.Failure(LocationUnits.createLocationError(2.0, "No position available")))
        }
      }
    } catch (e: Exception) {
      // A throw while asking a provider also ends the request through finish, converted by
      // LocationHelpers.toLocationError.
      finish(request, Position.Failure(LocationHelpers.toLocationError(e)))
    }
  }

  private fun finish(request: PositionRequest, position: Position) {
    // Only the first caller gets past this check. A late fix after the timeout, or a timeout after
    // a fix, finds the id gone and does nothing.
    if (pending.remove(request.id) == null) return
    // Drops the pending timeout, which was posted with this id as its token.
    request.handler.removeCallbacksAndMessages(request.id)
    // Cancels the outstanding current-location request on the provider being asked.
    request.cancellationSignal?.cancel()
    request.resolver(position)
  }

  @SuppressLint("MissingPermission")
  private fun lastKnown(providers: List<String>): Location? =
    providers.mapNotNull { runCatching { locationManager.getLastKnownLocation(it) }.getOrNull() }.maxByOrNull { it.time }

  @SuppressLint("MissingPermission")
  override fun watchPosition(
    success: (GeolocationResponse) -> Unit,
    options: LocationRequestOptions?,
    error: ((LocationError) -> Unit)?,
  ): String {
    // A token is returned even on failure. unwatch on a token that never registered does nothing.
    val token = UUID.randomUUID().toString()
    val resolved = LocationOptions.from(options)
    if (permissionStatus() != PermissionStatus.GRANTED) {
      error?.invoke(LocationHelpers.securityError("Location permission not granted"))
      return token
    }
    // Only the first enabled provider is used (GPS for HIGH, otherwise network), with no fallback
    // later.
    val provider = providers(resolved.accuracy).firstOrNull()
      ?: return token.also { error?.invoke(LocationUnits.createLocationError(2.0, "No location provider available")) }
    var updates = 0
    val listener = LocationListener { location ->
      success(AddressMapper.toGeolocationResponse(location, null))
      // After maxUpdates deliveries the watch removes itself. For example, maxUpdates 1 stops
      // after the first fix.
      if (resolved.maxUpdates != null && ++updates >= resolved.maxUpdates) unwatch(token)
    }
    // Stored before updates are requested, so a listener firing early can find its own entry in
    // unwatch.
    watches[token] = listener
    try {
      // Updates arrive on the main looper, with distanceFilter as the minimum distance in meters
      // between updates.
      locationManager.requestLocationUpdates(
        provider, LocationUnits.toIntervalMillis(resolved.interval), resolved.distanceFilter.toFloat(), listener, Looper.getMainLooper(),
      )
    } catch (e: Exception) {
      // On failure the listener leaves watches, but the token is still returned.
      watches.remove(token)
      error?.invoke(LocationHelpers.toLocationError(e))
    }
    return token
  }

  override fun unwatch(token: String) {
    // Removes whichever kind of watch the token names. An unknown token is ignored, so calling
    // this twice is harmless.
    watches.remove(token)?.let { locationManager.removeUpdates(it) }
    headingWatches.remove(token)?.let { sensorManager.unregisterListener(it) }
  }

  override fun getLastKnownPosition(
    success: (GeolocationResponse) -> Unit,
    options: LocationRequestOptions?,
    error: ((LocationError) -> Unit)?,
  ) {
    if (permissionStatus() != PermissionStatus.GRANTED) {
      return error?.invoke(LocationHelpers.securityError("Location permission not granted")) ?: Unit
    }
    // If no provider for the preset is enabled, lastKnown gets an empty list and returns null,
    // which leads to code 2.
    val location = lastKnown(providers(LocationOptions.from(options).accuracy))
      ?: return error?.invoke(LocationUnits.createLocationError(2.0, "No last known position")) ?: Unit
    success(AddressMapper.toGeolocationResponse(location, null))
  }

  /**
   * Reports whether location is on in system settings, regardless of permission.
   */
  override fun hasServicesEnabled(): Promise<Boolean> = Promise.resolved(LocationManagerCompat.isLocationEnabled(locationManager))

  private fun accuracyAuthorization(): AccuracyAuthorization =
    when {
      // Fine is checked first, so holding both permissions reports FULL.
      granted(Manifest.permission.ACCESS_FINE_LOCATION) -> AccuracyAuthorization.FULL
      granted(Manifest.permission.ACCESS_COARSE_LOCATION) -> AccuracyAuthorization.REDUCED
      else -> AccuracyAuthorization.UNKNOWN
    }

  override fun getAccuracyAuthorization(): Promise<AccuracyAuthorization> = Promise.resolved(accuracyAuthorization())

  /** Android has no temporary full accuracy: precise location is the fine permission, so this reports it. */
  override fun requestTemporaryFullAccuracy(
    purposeKey: String,
    success: (AccuracyAuthorization) -> Unit,
    error: ((LocationError) -> Unit)?,
  ) {
    success(accuracyAuthorization())
  }

  override fun getLocationAvailability(): Promise<LocationAvailability> {
    // The first failing check supplies the reason, in this order. With BALANCED, the list is empty
    // only when both network and GPS are off.
    val reason = when {
      !LocationManagerCompat.isLocationEnabled(locationManager) -> "Location services are disabled"
      permissionStatus() != PermissionStatus.GRANTED -> "Location permission not granted"
      providers(AndroidAccuracyPreset.BALANCED).isEmpty() -> "No location provider available"
      else -> null
    }
    return Promise.resolved(LocationAvailability(reason == null, reason))
  }

  private fun providerStatus(): LocationProviderStatus {
    fun enabled(provider: String) = runCatching { locationManager.isProviderEnabled(provider) }.getOrDefault(false)
    return LocationProviderStatus(
      LocationManagerCompat.isLocationEnabled(locationManager),
      enabled(LocationManager.GPS_PROVIDER),
      enabled(LocationManager.NETWORK_PROVIDER),
      enabled(LocationManager.PASSIVE_PROVIDER),
    )
  }

  override fun getProviderStatus(): Promise<LocationProviderStatus> = Promise.resolved(providerStatus())

  /** Met when the provider the accuracy needs is on; else opens the system's location settings for the user. */
  override fun requestLocationSettings(
    success: (LocationProviderStatus) -> Unit,
    options: LocationSettingsOptions?,
    error: ((LocationError) -> Unit)?,
  ) {
    val status = providerStatus()
    // HIGH needs GPS; any other or missing accuracy accepts either GPS or network.
    val met = status.locationServicesEnabled &&
      if (options?.accuracy?.android == AndroidAccuracyPreset.HIGH) status.gpsAvailable else status.gpsAvailable || status.networkAvailable
    if (met) return success(status)
    // When the requirement is not met, this opens the location settings and reports code 2 at
    // once, without waiting for the user's changes.
    context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    error?.invoke(LocationUnits.createLocationError(2.0, "Location settings are not satisfied"))
  }

  override fun getHeading(success: (Heading) -> Unit, error: ((LocationError) -> Unit)?) {
    // lateinit lets the success lambda use the token that watchHeading returns: the first heading
    // reported unwatches, then calls success.
    lateinit var token: String
    token = watchHeading({ heading -> unwatch(token); success(heading) }, null, error)
  }

  /** Headings from the rotation vector sensor, each at least headingFilter degrees (default 1) from the last. */
  override fun watchHeading(success: (Heading) -> Unit, options: HeadingOptions?, error: ((LocationError) -> Unit)?): String {
    val token = UUID.randomUUID().toString()
    val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
      ?: return token.also { error?.invoke(LocationUnits.createLocationError(2.0, "No heading sensor available")) }
    val filter = options?.headingFilter ?: 1.0
    var last: Double? = null
    val listener = object : SensorEventListener {
      override fun onSensorChanged(event: SensorEvent) {
        val rotation = FloatArray(9)
        val orientation = FloatArray(3)
        SensorManager.getRotationMatrixFromVector(rotation, event.values)
        SensorManager.getOrientation(rotation, orientation)
        // getOrientation gives the azimuth in radians from -π to π. Adding 360 and taking the
        // remainder maps it to 0..360, so -90° becomes 270°.
        val magnetic = (Math.toDegrees(orientation[0].toDouble()) + 360.0) % 360.0
        val previous = last
        // This is the smallest angular difference, wrapping at 360. From 359° to 1° it gives
        // |((1-359+540)%360)-180| = |182-180| = 2, so with the default filter of 1 that reading is
        // reported.
        if (previous != null && Math.abs(((magnetic - previous + 540.0) % 360.0) - 180.0) < filter) return
        last = magnetic
        // True heading adds the magnetic declination at the newest last-known fix. Without
        // permission the provider list is empty and trueHeading is null.
        val trueHeading = lastKnown(providers(AndroidAccuracyPreset.BALANCED).takeIf { permissionStatus() == PermissionStatus.GRANTED }.orEmpty())
          ?.let { (magnetic + GeomagneticField(it.latitude.toFloat(), it.longitude.toFloat(), it.altitude.toFloat(), it.time).declination + 360.0) % 360.0 }
        // values[4] is the sensor's estimated heading accuracy in radians, or -1 when unavailable,
        // so a negative value yields null.
        val accuracy = if (event.values.size > 4 && event.values[4] >= 0) Math.toDegrees(event.values[4].toDouble()) else null
        success(Heading(magnetic, trueHeading, accuracy, System.currentTimeMillis().toDouble()))
      }

      override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }
    headingWatches[token] = listener
    // Events arrive on the main-looper handler at the UI delay rate.
    sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI, handler)
    return token
  }

  override fun geocode(address: String, success: (Array<GeocodedLocation>) -> Unit, error: ((LocationError) -> Unit)?) {
    // Asks for up to 5 results, using the listener overload on Android 13 and later and the
    // deprecated blocking one before that.
    @Suppress("DEPRECATION")
    geocoding(error, { geocoder.getFromLocationName(address, 5, it) }, { geocoder.getFromLocationName(address, 5) }) { found ->
      success(found.mapNotNull { AddressMapper.toGeocodedLocation(it) }.toTypedArray())
    }
  }

  override fun reverseGeocode(
    coords: GeocodingCoordinates,
    success: (Array<ReverseGeocodedAddress>) -> Unit,
    error: ((LocationError) -> Unit)?,
  ) {
    @Suppress("DEPRECATION")
    geocoding(
      error,
      { geocoder.getFromLocation(coords.latitude, coords.longitude, 5, it) },
      { geocoder.getFromLocation(coords.latitude, coords.longitude, 5) },
    ) { found -> success(found.map { AddressMapper.toReverseGeocodedAddress(it) }.toTypedArray()) }
  }

  /** From Android 13 on the geocoder answers a listener; before, its blocking calls run off the caller's thread. */
  private fun geocoding(
    error: ((LocationError) -> Unit)?,
    request: (Geocoder.GeocodeListener) -> Unit,
    blocking: () -> List<Address>?,
    deliver: (List<Address>) -> Unit,
  ) {
    // Every failure uses code 2 with the message appended; a null message shows as null in the
    // text.
    val fail = { message: String? -> error?.invoke(LocationUnits.createLocationError(2.0, "Geocoding failed: $message")) ?: Unit }
    if (!Geocoder.isPresent()) return fail("no geocoder available")
    // TIRAMISU is Android 13, the first version with the listener overloads.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      request(object : Geocoder.GeocodeListener {
        override fun onGeocode(addresses: MutableList<Address>) = deliver(addresses)

        override fun onError(errorMessage: String?) = fail(errorMessage)
      })
    } else {
      // On this path deliver and fail run on the worker thread, not on the main thread.
      worker.execute {
        try {
          // A null list from the blocking call is treated as no results.
          deliver(blocking().orEmpty())
        } catch (e: Exception) {
          fail(e.message)
        }
      }
    }
  }
}
