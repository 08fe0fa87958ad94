/*
 * Tests the main geolocation object under Robolectric: position requests, watches, last known fix,
 * provider and settings state, accuracy and permission flows, the heading watch and geocoding. The
 * object is created by name from HybridObjectRegistry after registration. Permissions are granted
 * in the shadow application, fixes are simulated on the shadow LocationManager and delivered by
 * idling the main looper, and a current activity implementing PermissionAwareActivity plays the
 * permission dialog. Every callback result goes into one list, so each test checks both which
 * callbacks ran and in what order. Failures carry the web geolocation codes: 1 for permission, 2
 * for unavailable position, 3 for timeout.
 */
package com.jalderix.nitro.nitrogeolocation

import android.Manifest
import android.app.Activity
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.jalderix.nitro.NitroHybridObjects
import com.jalderix.nitro.core.HybridObjectRegistry
import com.jalderix.nitro.core.NitroModules
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class NitroGeolocationTest {
  private val app = RuntimeEnvironment.getApplication()
  private val context = ReactApplicationContext(app)
  private val locationManager = app.getSystemService(LocationManager::class.java)!!
  private lateinit var geolocation: HybridNitroGeolocationSpec
  /**
   * Synchronized because idleUntil polls its size while callbacks may add to it from another
   * thread.
   */
  private val results = java.util.Collections.synchronizedList(mutableListOf<Any?>())

  @Before
  fun setUp() {
    NitroModules.applicationContext = context
    NitroHybridObjects.register()
    geolocation = HybridObjectRegistry.createHybridObject("NitroGeolocation") as HybridNitroGeolocationSpec
  }

  private fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

  /**
   * Each fix has accuracy 4 and the current time; idling the looper passes it to listeners.
   */
  private fun feed(latitude: Double, longitude: Double, provider: String = LocationManager.GPS_PROVIDER) {
    shadowOf(locationManager).simulateLocation(Location(provider).apply {
      this.latitude = latitude
      this.longitude = longitude
      accuracy = 4f
      time = System.currentTimeMillis()
    })
    shadowOf(Looper.getMainLooper()).idle()
  }

  /**
   * Polls up to 200 times, idling the looper and sleeping 10 ms between checks, so about two
   * seconds of wall time in total. On timeout it returns silently and leaves the failure to the
   * assertions that follow.
   */
  private fun idleUntil(condition: () -> Boolean) {
    repeat(200) {
      shadowOf(Looper.getMainLooper()).idle()
      if (condition()) return
      Thread.sleep(10)
    }
  }

  @Test
  fun getCurrentPositionReturnsTheFedPosition() {
    grant(Manifest.permission.ACCESS_FINE_LOCATION)
    feed(52.52, 13.405)
    geolocation.getCurrentPosition({ results += it }, null) { results += it }
    shadowOf(Looper.getMainLooper()).idle()
    val response = results.single() as GeolocationResponse
    assertEquals(52.52, response.coords.latitude, 0.0)
    assertEquals(13.405, response.coords.longitude, 0.0)
    assertEquals(4.0, response.coords.accuracy, 0.0)
    // A fix from the GPS provider is reported as LocationProviderUsed.GPS.
    assertEquals(LocationProviderUsed.GPS, response.provider)
  }

  @Test
  fun positionRequestsFailWithTheWebErrorCodes() {
    // With no permission at all, both calls fail with code 1.
    geolocation.getCurrentPosition({ results += it }, null) { results += it }
    geolocation.getLastKnownPosition({ results += it }, null) { results += it }
    grant(Manifest.permission.ACCESS_COARSE_LOCATION)
    shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
    shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    // With coarse permission and only GPS enabled, no fix arrives, so after 1001 ms of looper time
    // the 1000 ms timeout fails with code 3.
    geolocation.getCurrentPosition({ results += it }, options(timeout = 1_000.0)) { results += it }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_001))
    shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
    // With every provider off the request fails with code 2 before any idling, so the error is
    // delivered within the call.
    geolocation.getCurrentPosition({ results += it }, null) { results += it }
    assertEquals(listOf(1.0, 1.0, 3.0, 2.0), results.map { (it as LocationError).code })
  }

  @Test
  fun watchDeliversEachFixUntilUnwatched() {
    grant(Manifest.permission.ACCESS_FINE_LOCATION)
    // Interval 0 lets every fix through; after unwatch the third fix is not delivered.
    val token = geolocation.watchPosition({ results += it.coords.latitude }, options(interval = 0.0)) { results += it }
    feed(1.0, 2.0)
    feed(3.0, 4.0)
    geolocation.unwatch(token)
    feed(5.0, 6.0)
    assertEquals(listOf(1.0, 3.0), results)
  }

  @Test
  fun lastKnownPositionIsTheNewestFix() {
    grant(Manifest.permission.ACCESS_FINE_LOCATION)
    feed(1.0, 2.0, LocationManager.NETWORK_PROVIDER)
    // Advancing the clock by a second gives the GPS fix a newer time than the network fix, so the
    // newest fix wins.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    feed(3.0, 4.0)
    geolocation.getLastKnownPosition({ results += it.coords.latitude }, null) { results += it }
    assertEquals(listOf(3.0), results)
  }

  @Test
  fun providerStateAndSettingsFollowLocationManager() {
    grant(Manifest.permission.ACCESS_FINE_LOCATION)
    shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
    shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
    // GPS off but network on still counts as services enabled.
    assertEquals(true, geolocation.hasServicesEnabled().await())
    assertEquals(LocationProviderStatus(true, false, true, true), geolocation.getProviderStatus().await())
    assertEquals(LocationAvailability(true, null), geolocation.getLocationAvailability().await())
    // Without an accuracy preset the callback gets the provider status. Asking for HIGH with GPS
    // off fails with code 2 and starts the system location source settings screen.
    geolocation.requestLocationSettings({ results += it }, LocationSettingsOptions(null)) { results += it }
    geolocation.requestLocationSettings({ results += it }, LocationSettingsOptions(LocationAccuracyOptions(AndroidAccuracyPreset.HIGH, null))) {
      results += it
    }
    assertEquals(true, (results[0] as LocationProviderStatus).networkAvailable)
    assertEquals(2.0, (results[1] as LocationError).code, 0.0)
    assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).nextStartedActivity.action)
  }

  @Test
  fun accuracyAuthorizationIsReducedWithCoarseOnly() {
    // Before any grant the accuracy is UNKNOWN; coarse alone gives REDUCED.
    assertEquals(AccuracyAuthorization.UNKNOWN, geolocation.getAccuracyAuthorization().await())
    grant(Manifest.permission.ACCESS_COARSE_LOCATION)
    assertEquals(AccuracyAuthorization.REDUCED, geolocation.getAccuracyAuthorization().await())
    grant(Manifest.permission.ACCESS_FINE_LOCATION)
    // Once fine is held, the temporary full-accuracy request answers FULL with no activity
    // involved.
    geolocation.requestTemporaryFullAccuracy("purpose", { results += it }) { results += it }
    assertEquals(listOf(AccuracyAuthorization.FULL), results)
  }

  @Test
  fun permissionIsAskedThroughTheActivityAndAlwaysAddsBackground() {
    // Without an activity the request fails with code 1; that error is removed so later checks
    // start from an empty list.
    assertEquals(PermissionStatus.DENIED, geolocation.checkPermission().await())
    geolocation.requestPermission({ results += it }) { results += it }
    assertEquals(1.0, (results.removeAt(0) as LocationError).code, 0.0)
    val asked = mutableListOf<List<String>>()
    context.currentActivity = object : Activity(), PermissionAwareActivity {
      override fun requestPermissions(permissions: Array<String>, requestCode: Int, listener: PermissionListener?) {
        asked += permissions.toList()
        grant(*permissions)
        // A new IntArray is all zeros, which is PERMISSION_GRANTED for every permission.
        listener!!.onRequestPermissionsResult(requestCode, permissions, IntArray(permissions.size))
      }
    }
    // ALWAYS makes background location part of the request, as the last permission asked.
    geolocation.setConfiguration(GeolocationConfiguration(AuthorizationLevel.ALWAYS))
    geolocation.requestPermission({ results += it }) { results += it }
    assertEquals(listOf(PermissionStatus.GRANTED), results)
    assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION, asked.single().last())
    context.currentActivity = null // all granted: nothing is asked
    geolocation.requestPermission({ results += it }) { results += it }
    assertEquals(listOf(PermissionStatus.GRANTED, PermissionStatus.GRANTED), results)
  }

  @Test
  fun headingWatchSkipsChangesBelowTheFilter() {
    val sensorManager = app.getSystemService(SensorManager::class.java)!!
    // A rotation vector sensor is registered so the heading watch has a source.
    val sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR)
    shadowOf(sensorManager).addSensor(sensor)
    // The filter is 10 degrees: 95 is within 10 of the reported 90 and is skipped, while 120 is
    // reported.
    val token = geolocation.watchHeading({ results += Math.round(it.magneticHeading) }, HeadingOptions(10.0)) { results += it }
    for (degrees in listOf(90.0, 95.0, 120.0)) {
      // A rotation about the vertical axis: the quaternion's z is sin(-angle / 2).
      val z = Math.sin(Math.toRadians(-degrees) / 2).toFloat()
      shadowOf(sensorManager).sendSensorEventToListeners(
        SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(0f, 0f, z)).build(),
      )
    }
    geolocation.unwatch(token)
    assertEquals(listOf(90L, 120L), results)
  }

  @Test
  fun reverseGeocodeMapsTheGeocodersAddress() {
    val address = Address(Locale.GERMANY).apply {
      countryName = "Deutschland"
      adminArea = "Berlin"
      // A blank locality comes back as a null city.
      locality = " "
      subAdminArea = "Mitte"
      thoroughfare = "Unter den Linden"
      subThoroughfare = "77"
      postalCode = "10117"
      setAddressLine(0, "Unter den Linden 77")
      setAddressLine(1, "10117 Berlin")
      latitude = 52.5163
      longitude = 13.3777
    }
    // Reflection reaches the object's geocoder field so its shadow can return the prepared
    // address.
    val geocoder = HybridNitroGeolocation::class.java.getDeclaredField("geocoder").apply { isAccessible = true }
    shadowOf(geocoder.get(geolocation) as Geocoder).setFromLocation(listOf(address))
    geolocation.reverseGeocode(GeocodingCoordinates(52.5163, 13.3777), { results.add(it.toList()) }) { results += it }
    geolocation.geocode("Unter den Linden 77", { results.add(it.toList()) }) { results += it }
    // Geocoding answers asynchronously, so the test polls until both callbacks have run.
    idleUntil { results.size == 2 }
    val reverse = (results[0] as List<*>).single() as ReverseGeocodedAddress
    assertEquals("Deutschland", reverse.country)
    assertNull(reverse.city)
    // The street puts the house number before the thoroughfare, and the formatted address joins
    // the address lines with a comma and a space.
    assertEquals("77 Unter den Linden", reverse.street)
    assertEquals("Unter den Linden 77, 10117 Berlin", reverse.formattedAddress)
    // Forward geocoding yields the address's coordinates, with the third field null.
    assertEquals(listOf(GeocodedLocation(52.5163, 13.3777, null)), results[1])
  }

  /**
   * Only timeout and interval vary between tests; every other option is null.
   */
  private fun options(timeout: Double? = null, interval: Double? = null) =
    LocationRequestOptions(null, null, interval, null, timeout, null, null, null, null, null)
}
