/*
 * Drives the background-location hybrid object end to end under Robolectric, after creating it by
 * its registered name through the registry. setUp stands for a fresh process: it drops the manager
 * singleton and builds a new object, so a test that calls it partway through checks which state
 * outlives a restart. Fixes arrive through the shadow LocationManager and the main looper,
 * broadcasts stand in for system events, and a local HTTP server takes the sync requests.
 */
package od

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.facebook.react.bridge.ReactApplicationContext
import com.google.android.gms.location.ActivityRecognitionClient
import com.jalderix.nitro.NitroHybridObjects
import com.jalderix.nitro.core.HybridObjectRegistry
import com.jalderix.nitro.core.NitroModules
import com.jalderix.nitro.nitrogeolocation.AccuracyAuthorization
import com.jalderix.nitro.nitrogeolocation.ActivityRecognitionOptions
import com.jalderix.nitro.nitrogeolocation.AndroidBackgroundLocationOptions
import com.jalderix.nitro.nitrogeolocation.AndroidForegroundServiceOptions
import com.jalderix.nitro.nitrogeolocation.BackgroundEventType
import com.jalderix.nitro.nitrogeolocation.BackgroundHttpSyncOptions
import com.jalderix.nitro.nitrogeolocation.BackgroundLocationOptions
import com.jalderix.nitro.nitrogeolocation.BackgroundLocationState
import com.jalderix.nitro.nitrogeolocation.DetectedActivityType
import com.jalderix.nitro.nitrogeolocation.GeofenceRegion
import com.jalderix.nitro.nitrogeolocation.GeofencingOptions
import com.jalderix.nitro.nitrogeolocation.GetStoredBackgroundLocationsOptions
import com.jalderix.nitro.nitrogeolocation.HybridNitroBackgroundLocationSpec
import com.jalderix.nitro.nitrogeolocation.LocationError
import com.jalderix.nitro.nitrogeolocation.PermissionStatus
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.time.Duration
import com.google.android.gms.location.DetectedActivity as PlayDetectedActivity

@RunWith(RobolectricTestRunner::class)
class BackgroundLocationTest {
  private val app = RuntimeEnvironment.getApplication()
  private lateinit var background: HybridNitroBackgroundLocationSpec
  /**
   * JUnit creates a new instance for each test method, so this list of listener payloads starts
   * empty in every test.
   */
  private val received = mutableListOf<Any>()

  @Before
  fun setUp() {
    // A new process: the manager singleton of an earlier test's application goes.
    val instance = BackgroundLocationManager::class.java.getDeclaredField("instance").apply { isAccessible = true }
    (instance.get(null) as BackgroundLocationManager?)?.getLocationStore()?.close()
    instance.set(null, null)
    NitroModules.applicationContext = ReactApplicationContext(app)
    NitroHybridObjects.register()
    background = HybridObjectRegistry.createHybridObject("NitroBackgroundLocation") as HybridNitroBackgroundLocationSpec
  }

  /**
   * Sets every field to null except a 0.0 in the fourth position, the foreground-service block
   * whose notificationTitle is "Tracking", and the activity and sync blocks passed in. takeIf
   * drops the block when foreground is false, and the first test uses that to provoke the
   * foregroundService error.
   */
  private fun options(
    foreground: Boolean = true,
    sync: BackgroundHttpSyncOptions? = null,
    activity: ActivityRecognitionOptions? = null,
  ) = BackgroundLocationOptions(
    null, null, null, 0.0, null, null, null, null, null, null, null, null, null,
    AndroidBackgroundLocationOptions(
      null,
      AndroidForegroundServiceOptions(null, "Tracking", "Your trip is recorded", null, null, null, null, "#3366FF", "Stop"),
      null,
      null,
    ).takeIf { foreground },
    null, null, activity, sync,
  )

  /** Android runs the service that start() asked for. */
  private fun runStartedService() {
    // Robolectric only records started services, so this takes the recorded intent and runs
    // onCreate and onStartCommand on a real instance, with no flags and start id 1.
    val intent = shadowOf(app).nextStartedService
    Robolectric.buildService(BackgroundLocationService::class.java, intent).create().startCommand(0, 1)
  }

  /**
   * Sends one GPS fix at the given latitude, longitude 13.4 and the current time. The main looper
   * is then drained so that listeners have run before the caller asserts.
   */
  private fun feed(latitude: Double) {
    shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
      this.latitude = latitude
      longitude = 13.4
      accuracy = 8f
      time = System.currentTimeMillis()
    })
    shadowOf(Looper.getMainLooper()).idle()
  }

  @Test
  fun configurationNeedsForegroundServiceOptionsAndOutlivesTheProcess() {
    val error = assertThrows(IllegalArgumentException::class.java) {
      background.configureBackgroundLocation(options(foreground = false)).await()
    }
    assertTrue(error.message!!.contains("foregroundService"))
    val sync = BackgroundHttpSyncOptions("http://127.0.0.1:1/x", null, mapOf("X-Key" to "k"), true, null, null, null, null, null, null, null)
    background.configureBackgroundLocation(options(sync = sync)).await()
    // A new manager instance, so the values read below must come from storage and not from memory.
    setUp()
    val stored = background.getBackgroundConfiguration().await()
    assertEquals("Tracking", stored.android!!.foregroundService.notificationTitle)
    assertEquals(mapOf("X-Key" to "k"), stored.sync!!.headers)
    assertEquals(true, stored.sync!!.batch)
  }

  @Test
  fun startedTrackingStoresDeliveredLocationsAndSyncsThem() {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    val bodies = mutableListOf<JSONObject>()
    // Port 0 lets the system pick a free port, which is read back below. The handler records each
    // JSON body and answers 201 with no body (length -1).
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
      createContext("/locations") { exchange ->
        bodies += JSONObject(exchange.requestBody.readBytes().decodeToString())
        exchange.sendResponseHeaders(201, -1)
        exchange.close()
      }
      start()
    }
    try {
      val url = "http://127.0.0.1:${server.address.port}/locations"
      val sync = BackgroundHttpSyncOptions(url, null, null, true, null, 2.0, null, null, null, mapOf("device" to "d1"), null)
      background.addBackgroundLocationListener { received += it.coords.latitude }
      background.startBackgroundLocation(options(sync = sync)).await()
      runStartedService()
      feed(52.5)
      assertEquals(listOf(52.5), received)
      val status = background.getBackgroundLocationStatus().await()
      assertEquals(BackgroundLocationState.RUNNING, status.state)
      assertEquals(1.0, status.storedLocationCount, 0.0)
      assertEquals(AccuracyAuthorization.FULL, status.accuracyAuthorization)
      // Only fine location was granted, and the status is expected to report the notification
      // permission as DENIED.
      assertEquals(PermissionStatus.DENIED, status.android!!.notificationPermission)
      val stored = background.getStoredBackgroundLocations(null).await().single()
      assertEquals(52.5, stored.coords.latitude, 0.0)

      // The manual sync must list the one stored id as synced and report 201. The posted body must
      // carry the "device" field from the sync options next to a locations array.
      val result = background.syncStoredLocations().await()
      assertEquals(listOf(stored.id), result.syncedLocationIds.toList())
      assertEquals(201.0, result.statusCode)
      assertEquals("d1", bodies.single().getString("device"))
      assertEquals(52.5, bodies.single().getJSONArray("locations").getJSONObject(0).getDouble("latitude"), 0.0)
      // The third field asks for unsynced locations only, and none may remain after a successful
      // sync.
      val unsynced = GetStoredBackgroundLocationsOptions(null, null, true, null)
      assertEquals(0, background.getStoredBackgroundLocations(unsynced).await().size)

      // Two more unsynced locations reach the threshold: they go on their own.
      feed(52.6)
      feed(52.7)
      // The automatic sync is not awaited, so this polls up to 200 times at 10 ms, about 2 s, for
      // the second request.
      repeat(200) { if (bodies.size < 2) Thread.sleep(10) }
      assertEquals(2, bodies.last().getJSONArray("locations").length())
    } finally {
      server.stop(0)
    }
  }

  @Test
  fun failedSyncKeepsTheLocationsForTheNextRun() {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    // The URL points at port 1 on localhost, and the test expects the request there to fail.
    val sync = BackgroundHttpSyncOptions("http://127.0.0.1:1/none", null, null, false, null, 10.0, null, true, 1.0, null, null)
    background.startBackgroundLocation(options(sync = sync)).await()
    runStartedService()
    feed(1.0)
    val result = background.syncStoredLocations().await()
    assertEquals(false, result.success)
    assertEquals(1, result.failedLocationIds.size)
    // A failed sync must report the one location id as failed and leave that location unsynced in
    // the store.
    assertEquals(1, background.getStoredBackgroundLocations(GetStoredBackgroundLocationsOptions(null, null, true, null)).await().size)
  }

  @Test
  fun startStopAndResetFollowPermissionAndState() {
    // Starting without location permission must throw SecurityException.
    assertThrows(SecurityException::class.java) { background.startBackgroundLocation(options()).await() }
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    background.startBackgroundLocation(options()).await()
    runStartedService()
    feed(1.0)
    val ids = background.getStoredBackgroundLocations(null).await().map { it.id }.toTypedArray()
    background.markStoredBackgroundLocationsDelivered(ids).await()
    // Once the location is marked delivered, the filter with the fourth field set returns nothing.
    assertEquals(0, background.getStoredBackgroundLocations(GetStoredBackgroundLocationsOptions(null, null, null, true)).await().size)
    background.stopBackgroundLocation().await()
    feed(2.0)
    val stopped = background.getBackgroundLocationStatus().await()
    // The fix fed after stop is not stored, so the count stays at 1. Reset then clears both the
    // configuration and the stored locations.
    assertEquals(BackgroundLocationState.STOPPED, stopped.state)
    assertEquals(false, stopped.isRunning)
    assertEquals(1.0, stopped.storedLocationCount, 0.0)
    background.resetBackgroundLocation().await()
    val reset = background.getBackgroundLocationStatus().await()
    assertEquals(false, reset.isConfigured)
    assertEquals(0.0, reset.storedLocationCount, 0.0)
  }

  @Test
  fun aDisabledProviderIsTheLastErrorAndReachesErrorListeners() {
    background.addBackgroundErrorListener { received += it }
    // A broadcast to LocationUpdateReceiver with KEY_PROVIDER_ENABLED false stands in for a
    // disabled provider.
    app.sendBroadcast(Intent(app, LocationUpdateReceiver::class.java).putExtra(LocationManager.KEY_PROVIDER_ENABLED, false))
    shadowOf(Looper.getMainLooper()).idle()
    val error = LocationError(2.0, "Location provider disabled")
    assertEquals(listOf(error), received)
    // The error must still be the status's lastError after a simulated restart.
    setUp()
    assertEquals(error, background.getBackgroundLocationStatus().await().lastError)
  }

  @Test
  fun geofencesNeedBackgroundPermissionAndAreListedUntilRemoved() {
    val home = GeofenceRegion("home", 52.5, 13.4, 100.0, null, null, null, null, null)
    val work = GeofenceRegion("work", 52.6, 13.5, 200.0, true, false, true, 30_000.0, null)
    // Adding a geofence needs background location permission. Once it is granted, removing "home"
    // by identifier leaves only "work", and the status counts one geofence.
    assertThrows(SecurityException::class.java) { background.addGeofences(arrayOf(home), null).await() }
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    background.addGeofences(arrayOf(home, work), null).await()
    background.removeGeofences(arrayOf("home")).await()
    assertEquals(listOf(work), background.getRegisteredGeofences().await().toList())
    assertEquals(1.0, background.getBackgroundLocationStatus().await().geofenceCount, 0.0)
  }

  @Test
  fun recognisedActivitiesAboveTheMinimumConfidenceAreStoredEvents() {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION)
    // Walking at 40 is below the 50.0 minimum, so it yields no event. Cycling at 80, reported on
    // the next detection, must give exactly one listener call and one stored ACTIVITYCHANGE event.
    ActivityRecognitionClient.deviceActivity = PlayDetectedActivity(PlayDetectedActivity.WALKING, 40)
    background.startBackgroundLocation(options(activity = ActivityRecognitionOptions(true, null, null, 50.0))).await()
    background.addBackgroundEventListener { received += it.activity!!.type }
    runStartedService()
    shadowOf(Looper.getMainLooper()).idle()
    ActivityRecognitionClient.deviceActivity = PlayDetectedActivity(PlayDetectedActivity.ON_BICYCLE, 80)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)) // the next detection
    // deviceActivity is set on the class itself, so it is cleared here to keep it out of other
    // tests.
    ActivityRecognitionClient.deviceActivity = null
    assertEquals(listOf(DetectedActivityType.ONBICYCLE), received)
    val event = background.getStoredBackgroundEvents(null).await().single()
    assertEquals(BackgroundEventType.ACTIVITYCHANGE, event.type)
    // Marking an event delivered sets deliveredToJS but keeps the event. Clearing with null then
    // removes all events.
    background.markStoredBackgroundEventsDelivered(arrayOf(event.id)).await()
    assertEquals(true, background.getStoredBackgroundEvents(null).await().single().deliveredToJS)
    background.clearStoredBackgroundEvents(null).await()
    assertEquals(0, background.getStoredBackgroundEvents(null).await().size)
  }

  @Test
  fun geofenceTransitionsAtFedPositionsAreStoredEvents() {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    background.addBackgroundEventListener { received += it.type to it.geofenceIdentifiers!!.toList() }
    val home = GeofenceRegion("home", 52.5, 13.4, 200.0, null, null, true, 30_000.0, null)
    val initial = GeofencingOptions(null, null, null, true) // enter (the default) and dwell
    // "far" is a copy of home at latitude 40, so no fix here comes near it and only "home" shows
    // up in events.
    background.addGeofences(arrayOf(home, home.copy(identifier = "far", latitude = 40.0)), initial).await()
    feed(52.5) // already inside: the initial enter
    // Thirty seconds of looper time matches the region's 30_000.0, so the next fix at 52.5 gives
    // the dwell. At 52.6, about 11 km north, the fix is far outside the 200 m radius and gives the
    // exit.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
    feed(52.5)
    feed(52.6)
    val expected = listOf(BackgroundEventType.GEOFENCEENTER, BackgroundEventType.GEOFENCEDWELL, BackgroundEventType.GEOFENCEEXIT)
    assertEquals(expected.map { it to listOf("home") }, received)
    assertEquals(3, background.getStoredBackgroundEvents(null).await().size)
    background.removeGeofences(null).await()
    // With every geofence removed by passing null, a fix inside the old area adds no event.
    feed(52.5)
    assertEquals(3, received.size)
  }

  @Test
  fun bootRestartsTrackingThatWasRunningWithStartOnBoot() {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    // Restarts the process, sends BOOT_COMPLETED, and returns the class of any service started as
    // a result. Only tracking that was running with startOnBoot true must come back.
    fun boot(): String? {
      setUp() // a new process
      app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
      shadowOf(Looper.getMainLooper()).idle()
      return shadowOf(app).nextStartedService?.component?.className
    }
    background.startBackgroundLocation(options()).await()
    runStartedService()
    assertEquals(null, boot())
    background.startBackgroundLocation(options().copy(startOnBoot = true)).await()
    runStartedService()
    assertEquals(BackgroundLocationService::class.java.name, boot())
    background.stopBackgroundLocation().await()
    assertEquals(null, boot())
  }

  @Test
  fun backgroundPermissionAndLocationSettingsOpenTheAppsSettings() {
    // Without fine location no settings redirect is needed. With only fine location granted, the
    // background check asks for one.
    assertEquals(false, background.checkBackgroundPermission().await().needsSettingsRedirect)
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    val checked = background.checkBackgroundPermission().await()
    assertEquals(true, checked.needsSettingsRedirect)
    background.requestBackgroundPermission().await()
    background.openAppLocationSettings().await()
    // nextStartedActivity pops activities in launch order, so the two calls read the request's
    // activity and the settings call's activity in turn.
    for (opened in listOf(shadowOf(app).nextStartedActivity, shadowOf(app).nextStartedActivity)) {
      assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.action)
      assertEquals("package:${app.packageName}", opened.dataString)
    }
  }
}
