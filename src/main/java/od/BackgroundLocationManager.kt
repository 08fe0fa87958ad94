/*
 * Coordinates background location tracking: it keeps the tracking options, starts and stops a
 * foreground service, registers location, activity and geofence PendingIntents with Google Play
 * services, and uploads stored locations over HTTP. The options live in memory and are also
 * flattened into SharedPreferences, so getConfiguredOptions can rebuild them after the process
 * restarts. start, stop, configure and reset run under one lock and move state through STARTING,
 * STOPPING and STOPPED. The "running" preference decides both what getStatus reports and whether
 * restartAfterBoot restarts tracking. Stored locations and events go through LocationStore, and
 * errors are kept and passed on to ListenerHub listeners.
 */
package od

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build

import androidx.core.content.ContextCompat

import com.facebook.react.bridge.ReactApplicationContext
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Task
import com.jalderix.nitro.nitrogeolocation.ActivityRecognitionOptions
import com.jalderix.nitro.nitrogeolocation.AndroidAccuracyPreset
import com.jalderix.nitro.nitrogeolocation.AndroidBackgroundLocationOptions
import com.jalderix.nitro.nitrogeolocation.AndroidBackgroundLocationStatus
import com.jalderix.nitro.nitrogeolocation.AndroidBackgroundProvider
import com.jalderix.nitro.nitrogeolocation.AndroidForegroundServiceOptions
import com.jalderix.nitro.nitrogeolocation.AndroidGranularity
import com.jalderix.nitro.nitrogeolocation.BackgroundHttpMethod
import com.jalderix.nitro.nitrogeolocation.BackgroundHttpSyncOptions
import com.jalderix.nitro.nitrogeolocation.BackgroundHttpSyncResult
import com.jalderix.nitro.nitrogeolocation.BackgroundLocationOptions
import com.jalderix.nitro.nitrogeolocation.BackgroundLocationState
import com.jalderix.nitro.nitrogeolocation.BackgroundLocationStatus
import com.jalderix.nitro.nitrogeolocation.BackgroundPermissionResult
import com.jalderix.nitro.nitrogeolocation.BackgroundPermissionStatus
import com.jalderix.nitro.nitrogeolocation.BackgroundTrackingMode
import com.jalderix.nitro.nitrogeolocation.GeofenceRegion
import com.jalderix.nitro.nitrogeolocation.GeofencingOptions
import com.jalderix.nitro.nitrogeolocation.GetStoredBackgroundLocationsOptions
import com.jalderix.nitro.nitrogeolocation.IOSAccuracyPreset
import com.jalderix.nitro.nitrogeolocation.LocationAccuracyOptions
import com.jalderix.nitro.nitrogeolocation.LocationError
import com.jalderix.nitro.nitrogeolocation.PermissionStatus

import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The constructor is private, so every caller goes through obtain and shares one instance per
 * process.
 */
class BackgroundLocationManager private constructor(private val context: Context) {
  private val appContext = context.applicationContext
  private val listenerHub = ListenerHub()
  private val locationStore = LocationStore(context)
  /**
   * The Play services and system clients are built lazily on first use, so obtaining the manager
   * does not touch them.
   */
  private val fusedClient by lazy { LocationServices.getFusedLocationProviderClient(appContext) }
  private val geofencingClient by lazy { LocationServices.getGeofencingClient(appContext) }
  private val activityClient by lazy { ActivityRecognition.getClient(appContext) }
  private val locationManager by lazy { appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager }
  private val prefs: SharedPreferences =
    appContext.getSharedPreferences("nitro_background_location", Context.MODE_PRIVATE)
  /**
   * The checker gets a lambda rather than a value, so it always sees the current options,
   * including ones loaded from preferences later.
   */
  private val permissionChecker = PermissionChecker(appContext) { getConfiguredOptions() }
  private val syncer = BackgroundSyncer()
  /**
   * This single thread only runs Play services completion listeners for awaitTask, so the calling
   * thread can block on the latch while the listener runs here.
   */
  private val executor = Executors.newSingleThreadExecutor()
  /**
   * Automatic syncs run one at a time on this thread, so a slow upload delays the next one instead
   * of overlapping it.
   */
  private val syncExecutor = Executors.newSingleThreadExecutor()
  /**
   * Guards configure, start, stop and reset; start calls configure and reset calls stop while
   * holding it, which works because synchronized is reentrant.
   */
  private val lock = Any()

  @Volatile
  internal var state = BackgroundLocationState.IDLE

  @Volatile
  private var configuredOptions: BackgroundLocationOptions? = null

  @Volatile
  private var lastError: LocationError? = null

  companion object {
    @Volatile
    private var instance: BackgroundLocationManager? = null

    /**
     * Double-checked locking: the volatile read skips the monitor once the instance exists, and
     * the second check inside stops two threads from each building one.
     */
    fun obtain(context: Context): BackgroundLocationManager =
      instance
        ?: synchronized(this) {
          instance
            ?: BackgroundLocationManager(context.applicationContext).also { instance = it }
        }
  }

  /**
   * Refuses options without android.foregroundService before touching the cached value or
   * preferences, so a rejected call changes neither.
   */
  fun configure(options: BackgroundLocationOptions) {
    synchronized(lock) {
      requireForegroundService(options)
      configuredOptions = options
      persistOptions(options)
    }
  }

  fun requireOptions(): BackgroundLocationOptions =
    getConfiguredOptions()
      ?: throw IllegalStateException(
        "Background location is not configured. Call configureBackgroundLocation() or startBackgroundLocation(options) first.",
      )

  /**
   * Memory wins; only when nothing is cached are the options rebuilt from preferences, and a
   * successful rebuild is cached so later calls skip the read.
   */
  fun getConfiguredOptions(): BackgroundLocationOptions? =
    configuredOptions
      ?: readStoredOptions()?.also { configuredOptions = it }

  fun getListenerHub(): ListenerHub = listenerHub

  fun getLocationStore(): LocationStore = locationStore

  fun getStatus(): BackgroundLocationStatus {
    // Location counts as enabled when either the GPS or the network provider is on; any exception
    // while asking reports false instead of failing the status call.
    val locationEnabled = runCatching {
      val nativeLocationManager =
        appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
      nativeLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
        nativeLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }.getOrDefault(false)
    // "configured" is true from either the in-memory options or the persisted flag, so the status
    // stays correct after a restart before anything has been loaded.
    return BackgroundLocationStatus(
      state,
      prefs.getBoolean("running", false),
      configuredOptions != null ||
        prefs.getBoolean("configured", false),
      permissionChecker.foregroundPermissionStatus(),
      permissionChecker.backgroundPermissionStatus(),
      permissionChecker.accuracyAuthorization(),
      locationEnabled,
      null,
      locationStore.count("background_locations"),
      locationStore.count("background_events"),
      locationStore.count("geofences"),
      AndroidBackgroundLocationStatus(
        prefs.getBoolean("running", false),
        permissionChecker.batteryOptimizationStatus(),
        permissionChecker.notificationPermissionStatus(),
      ),
      null,
      readLastError(),
    )
  }

  fun checkBackgroundPermission(): BackgroundPermissionResult =
    permissionChecker.checkBackgroundPermission()

  fun requestBackgroundPermission(reactContext: ReactApplicationContext):
    BackgroundPermissionResult =
      permissionChecker.requestBackgroundPermission(reactContext)

  /**
   * Only fully granted background permission passes; every other status is rejected before any
   * region is built.
   */
  fun addGeofences(regions: Array<GeofenceRegion>, options: GeofencingOptions?) {
    if (permissionChecker.backgroundPermissionStatus() != BackgroundPermissionStatus.GRANTED) {
      throw SecurityException("Background location permission is required to register geofences")
    }
    val geofences = regions.map { region ->
      val builder =
        Geofence.Builder()
          .setRequestId(region.identifier)
          .setCircularRegion(region.latitude, region.longitude, region.radius.toFloat())
          .setTransitionTypes(OptionsCodec.transitionTypes(region))
      // A missing loitering delay becomes 0 and a missing expiration becomes NEVER_EXPIRE, so an
      // optional field never reaches the builder as null.
      builder.setLoiteringDelay(region.loiteringDelay?.toInt() ?: 0)
      builder.setExpirationDuration(region.expirationDuration?.toLong() ?: Geofence.NEVER_EXPIRE)
      // Negative responsiveness values are dropped, leaving the builder default in place; 0 and
      // above are passed through.
      options?.notificationResponsiveness?.toInt()?.takeIf { it >= 0 }?.let {
        builder.setNotificationResponsiveness(it)
      }
      builder.build()
    }
    // An empty regions array returns here without calling Play services or touching the store.
    if (geofences.isEmpty()) return
    val request =
      GeofencingRequest.Builder()
        .setInitialTrigger(OptionsCodec.initialTrigger(options))
        .addGeofences(geofences)
        .build()
    // awaitTask throws on failure or timeout, so regions are saved to the store only after Play
    // services has accepted them.
    awaitTask(geofencingClient.addGeofences(request, geofenceIntent()))
    locationStore.saveGeofences(regions)
  }

  /**
   * With null identifiers every geofence tied to geofenceIntent is removed; otherwise only the
   * listed request ids are removed.
   */
  fun removeGeofences(identifiers: Array<String>?) {
    val task =
      if (identifiers == null) {
        geofencingClient.removeGeofences(geofenceIntent())
      } else {
        geofencingClient.removeGeofences(identifiers.toList())
      }
    awaitTask(task)
    // Runs only after the removal task succeeded; the same identifiers, null included, are passed
    // to the store.
    locationStore.deleteGeofences(identifiers)
  }

  /**
   * With null options the stored or cached configuration is used, which is how restartAfterBoot
   * restarts tracking without fresh input.
   */
  fun start(options: BackgroundLocationOptions?) {
    synchronized(lock) {
      if (options != null) {
        configure(options)
      }
      val config = requireOptions()
      requireForegroundService(config)
      val provider = config.android?.locationProvider
      val interval = config.interval
      BackgroundLogger.log("start(): provider=$provider interval=$interval state=$state")
      // Foreground location permission is checked first and always; without it nothing is changed
      // and no service is started.
      if (permissionChecker.foregroundPermissionStatus() != PermissionStatus.GRANTED) {
        throw SecurityException("Foreground location permission is required")
      }
      if (config.android?.foregroundService == null &&
        permissionChecker.backgroundPermissionStatus() != BackgroundPermissionStatus.GRANTED) {
        throw SecurityException("Background location permission is required")
      }
      // The state and the "running" flag are set before the service start is requested, so a boot
      // restart and getStatus both see tracking as on from this point.
      state = BackgroundLocationState.STARTING
      prefs.edit().putBoolean("running", true).apply()
      // startForegroundService is required for starting a service from the background on newer
      // Android versions; the service must then call startForeground promptly.
      ContextCompat.startForegroundService(
        appContext,
        Intent(appContext, BackgroundLocationService::class.java),
      )
      BackgroundLogger.log("start(): foreground service requested, state=STARTING")
    }
  }

  /**
   * Updates are removed before the service is stopped, so no PendingIntent deliveries are left
   * registered once it is gone; "running" is cleared so a reboot will not restart tracking.
   */
  fun stop() {
    synchronized(lock) {
      BackgroundLogger.log("stop(): tearing down location updates")
      state = BackgroundLocationState.STOPPING
      removeLocationUpdates()
      removeActivityUpdates()
      appContext.stopService(Intent(appContext, BackgroundLocationService::class.java))
      prefs.edit().putBoolean("running", false).apply()
      state = BackgroundLocationState.STOPPED
    }
  }

  /** After the device booted: starts tracking again when it was running and the options say startOnBoot. */
  internal fun restartAfterBoot() {
    if (prefs.getBoolean("running", false) && getConfiguredOptions()?.startOnBoot == true) start(null)
  }

  /**
   * From Android 10 activity recognition is a runtime permission and is checked here; on older
   * versions no check is made.
   */
  fun startActivityRecognition(options: ActivityRecognitionOptions?) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
      ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACTIVITY_RECOGNITION) !=
      PackageManager.PERMISSION_GRANTED) {
      throw SecurityException("Activity recognition permission is required")
    }
    // The interval defaults to 10000 ms; a fractional value is truncated by toLong, so 2500.9
    // becomes 2500. The returned task is not awaited.
    activityClient
      .requestActivityUpdates(
        (options?.interval ?: 10_000.0).toLong(),
        activityUpdateIntent(),
      )
  }

  fun removeActivityUpdates() {
    activityClient.removeActivityUpdates(activityUpdateIntent())
  }

  /**
   * Removal has to use a PendingIntent equal to the one used to register, which
   * locationUpdateIntent rebuilds with the same request code, receiver and action.
   */
  fun removeLocationUpdates() {
    fusedClient.removeLocationUpdates(locationUpdateIntent())
    // The platform LocationManager is asked as well, and any exception from it is ignored so this
    // method still returns normally.
    runCatching { locationManager.removeUpdates(locationUpdateIntent()) }
  }

  /**
   * Throws IllegalStateException when nothing is configured; otherwise it uploads at most one
   * batch per call.
   */
  fun syncStoredLocations(): BackgroundHttpSyncResult {
    val config = requireOptions()
    val sync = config.sync
    // The batch size defaults to 50 when sync or batchSize is missing, and the flags match the
    // unsynced query in syncIfDue.
    val locations =
      locationStore.getLocations(
        GetStoredBackgroundLocationsOptions(
          sync?.batchSize ?: 50.0,
          null,
          true,
          false,
        ),
      )
    val locationIds = locations.map { it.id }
    // Both early returns report success with empty id arrays, so an empty store and a missing sync
    // configuration look the same to the caller.
    if (locationIds.isEmpty()) {
      return BackgroundHttpSyncResult(
        true,
        null,
        emptyArray(),
        emptyArray(),
        null,
      )
    }
    if (sync == null) {
      return BackgroundHttpSyncResult(
        true,
        null,
        emptyArray(),
        emptyArray(),
        null,
      )
    }
    // Only ids the syncer reports as synced are marked, so failed locations stay unsynced and are
    // picked up by a later call.
    val result = syncer.sync(sync, locations)
    locationStore.markSynced(result.syncedLocationIds.toList())
    // With autoClear those same ids are then deleted; with autoClear off or null they remain
    // stored, marked as synced.
    if (sync.autoClear == true) {
      locationStore.clearLocations(result.syncedLocationIds)
    }
    return result
  }

  /**
   * Clearing the preferences also drops "running", "configured" and the stored last error, so
   * after a restart the manager reads as unconfigured and idle.
   */
  fun reset() {
    synchronized(lock) {
      stop()
      removeGeofences(null)
      configuredOptions = null
      lastError = null
      prefs.edit().clear().apply()
      locationStore.clearEvents(null)
      locationStore.clearLocations(null)
    }
  }

  fun release() {
    permissionChecker.release()
  }

  /**
   * Each of the three intent builders uses its own request code, receiver and action, so the
   * system keeps them as separate PendingIntents, and calling one again returns an equal intent
   * for removal.
   */
  private fun activityUpdateIntent(): PendingIntent {
    val intent =
      Intent(appContext, ActivityUpdateReceiver::class.java)
        .setAction("com.jalderix.nitro.nitrogeolocation.background.ACTIVITY_UPDATE")
    return PendingIntent.getBroadcast(
      appContext,
      1003,
      intent,
      PendingIntentFlags.flagsFor(Build.VERSION.SDK_INT),
    )
  }

  internal fun locationUpdateIntent(): PendingIntent {
    val intent =
      Intent(appContext, LocationUpdateReceiver::class.java)
        .setAction("com.jalderix.nitro.nitrogeolocation.background.LOCATION_UPDATE")
    return PendingIntent.getBroadcast(
      appContext,
      1001,
      intent,
      PendingIntentFlags.flagsFor(Build.VERSION.SDK_INT),
    )
  }

  private fun geofenceIntent(): PendingIntent {
    val intent =
      Intent(appContext, GeofenceReceiver::class.java)
        .setAction("com.jalderix.nitro.nitrogeolocation.background.GEOFENCE_UPDATE")
    return PendingIntent.getBroadcast(
      appContext,
      1002,
      intent,
      PendingIntentFlags.flagsFor(Build.VERSION.SDK_INT),
    )
  }

  /**
   * Every option becomes a flat preference key; nulls are replaced by fixed defaults here, and
   * readStoredOptions reads the keys back with matching defaults.
   */
  private fun persistOptions(options: BackgroundLocationOptions) {
    val serviceOptions = options.android?.foregroundService
    val sync = options.sync
    prefs.edit().apply {
      putBoolean("configured", true)
      putBoolean("running", prefs.getBoolean("running", false))
      putBoolean("startOnBoot", options.startOnBoot == true)
      // A null stopOnTerminate is stored as true and only an explicit false is stored as false;
      // requestNotificationPermission and persist follow the same rule below.
      putBoolean("stopOnTerminate", options.stopOnTerminate != false)
      putString("trackingMode", options.trackingMode?.name)
      putString("accuracyAndroid", options.accuracy?.android?.name)
      putString("accuracyIos", options.accuracy?.ios?.name)
      putString("granularity", options.granularity?.name)
      putString("androidLocationProvider", options.android?.locationProvider?.name)
      putBoolean(
        "androidRequestNotificationPermission",
        options.android?.requestNotificationPermission != false,
      )
      putBoolean(
        "androidRequestIgnoreBatteryOptimizations",
        options.android?.requestIgnoreBatteryOptimizations == true,
      )
      // Numbers are stored as Float, so values are rounded to float precision; 10000.0 comes back
      // exactly, while very large or finely fractional values may not.
      putFloat("interval", (options.interval ?: 10_000.0).toFloat())
      putFloat("fastestInterval", (options.fastestInterval ?: 5_000.0).toFloat())
      putFloat("distanceFilter", (options.distanceFilter ?: 0.0).toFloat())
      putFloat("maxUpdateDelay", (options.maxUpdateDelay ?: 0.0).toFloat())
      putBoolean("waitForAccurateLocation", options.waitForAccurateLocation == true)
      putBoolean("persist", options.persist != false)
      putFloat("maxStoredLocations", (options.maxStoredLocations ?: 0.0).toFloat())
      putFloat("maxStoredEvents", (options.maxStoredEvents ?: 0.0).toFloat())
      putBoolean("activityConfigured", options.activityRecognition != null)
      putBoolean("activityEnabled", options.activityRecognition?.enabled == true)
      putFloat("activityInterval", (options.activityRecognition?.interval ?: 10_000.0).toFloat())
      putBoolean("activityStopOnStill", options.activityRecognition?.stopOnStill == true)
      putFloat(
        "activityMinimumConfidence",
        (options.activityRecognition?.minimumConfidence ?: 0.0).toFloat(),
      )
      putFloat("notificationId", (serviceOptions?.notificationId ?: 9471.0).toFloat())
      putString("notificationTitle", serviceOptions?.notificationTitle)
      putString("notificationText", serviceOptions?.notificationText)
      putString("notificationChannelId", serviceOptions?.notificationChannelId)
      putString("notificationChannelName", serviceOptions?.notificationChannelName)
      putString("notificationChannelDescription", serviceOptions?.notificationChannelDescription)
      putString("notificationIcon", serviceOptions?.notificationIcon)
      putString("notificationColor", serviceOptions?.notificationColor)
      putString("stopActionTitle", serviceOptions?.stopActionTitle)
      putString("syncUrl", sync?.url)
      putString("syncMethod", sync?.method?.name)
      putString("syncHeaders", sync?.headers?.let(OptionsCodec::encodeHeaders))
      putString("syncBodyTemplate", sync?.bodyTemplate?.let(OptionsCodec::encodeBodyTemplate))
      // A separate flag tells a missing batch apart from batch = false, so readStoredOptions can
      // restore null instead of false.
      putBoolean("syncBatchConfigured", sync?.batch != null)
      putFloat("syncBatchSize", (sync?.batchSize ?: 50.0).toFloat())
      putFloat("syncThreshold", (sync?.syncThreshold ?: 1.0).toFloat())
      putFloat("syncInterval", (sync?.syncInterval ?: 0.0).toFloat())
      putBoolean("syncBatch", sync?.batch == true)
      putBoolean("syncRetry", sync?.retry == true)
      putFloat("syncMaxRetries", (sync?.maxRetries ?: 3.0).toFloat())
      putBoolean("syncAutoClear", sync?.autoClear == true)
    }.apply()
  }

  /**
   * Returns null unless the "configured" flag is set and both notification title and text are
   * stored, because the foreground service options cannot be built without them.
   */
  private fun readStoredOptions(): BackgroundLocationOptions? {
    if (!prefs.getBoolean("configured", false)) return null
    val title =
      prefs.getString("notificationTitle", null) ?: return null
    val text = prefs.getString("notificationText", null) ?: return null
    val notification =
      AndroidForegroundServiceOptions(
        prefs.getFloat("notificationId", 9471f).toDouble(),
        title,
        text,
        prefs.getString("notificationChannelId", null),
        prefs.getString("notificationChannelName", null),
        prefs.getString("notificationChannelDescription", null),
        prefs.getString("notificationIcon", null),
        prefs.getString("notificationColor", null),
        prefs.getString("stopActionTitle", null),
      )
    // Sync options are rebuilt only when a URL was stored; an unknown method name becomes null
    // instead of throwing.
    val syncUrl = prefs.getString("syncUrl", null)
    val sync =
      if (syncUrl != null) {
        BackgroundHttpSyncOptions(
          syncUrl,
          prefs.getString("syncMethod", null)?.let {
            runCatching { BackgroundHttpMethod.valueOf(it) }.getOrNull()
          },
          prefs.getString("syncHeaders", null)?.let(OptionsCodec::decodeHeaders),
          if (prefs.getBoolean("syncBatchConfigured", false)) {
            prefs.getBoolean("syncBatch", false)
          } else {
            null
          },
          prefs.getFloat("syncBatchSize", 50f).toDouble(),
          prefs.getFloat("syncThreshold", 1f).toDouble(),
          prefs.getFloat("syncInterval", 0f).toDouble(),
          prefs.getBoolean("syncRetry", false),
          prefs.getFloat("syncMaxRetries", 3f).toDouble(),
          prefs.getString("syncBodyTemplate", null)?.let(OptionsCodec::decodeBodyTemplate),
          prefs.getBoolean("syncAutoClear", false),
        )
      } else {
        null
      }
    // Each stored enum name goes through valueOf inside runCatching, so a name that no longer
    // matches a constant becomes null rather than an exception.
    val accuracyAndroid =
      prefs.getString("accuracyAndroid", null)?.let {
        runCatching { AndroidAccuracyPreset.valueOf(it) }.getOrNull()
      }
    val accuracyIos =
      prefs.getString("accuracyIos", null)?.let {
        runCatching { IOSAccuracyPreset.valueOf(it) }.getOrNull()
      }
    // The max stored counts were written as 0 when null, and takeIf turns 0 or less back into
    // null, so null becomes 0f and then null again.
    return BackgroundLocationOptions(
      prefs.getString("trackingMode", null)?.let {
        runCatching { BackgroundTrackingMode.valueOf(it) }.getOrNull()
      },
      if (accuracyAndroid != null || accuracyIos != null) {
        LocationAccuracyOptions(accuracyAndroid, accuracyIos)
      } else {
        null
      },
      prefs.getString("granularity", null)?.let {
        runCatching { AndroidGranularity.valueOf(it) }.getOrNull()
      },
      prefs.getFloat("interval", 10_000f).toDouble(),
      prefs.getFloat("fastestInterval", 5_000f).toDouble(),
      prefs.getFloat("distanceFilter", 0f).toDouble(),
      prefs.getFloat("maxUpdateDelay", 0f).toDouble(),
      prefs.getBoolean("waitForAccurateLocation", false),
      prefs.getBoolean("persist", true),
      prefs.getFloat("maxStoredLocations", 0f).toDouble().takeIf { it > 0.0 },
      prefs.getFloat("maxStoredEvents", 0f).toDouble().takeIf { it > 0.0 },
      prefs.getBoolean("stopOnTerminate", true),
      prefs.getBoolean("startOnBoot", false),
      AndroidBackgroundLocationOptions(
        prefs.getString("androidLocationProvider", null)
          ?.let { runCatching { AndroidBackgroundProvider.valueOf(it) }.getOrNull() }
          ?: AndroidBackgroundProvider.AUTO,
        notification,
        prefs.getBoolean("androidRequestNotificationPermission", true),
        prefs.getBoolean("androidRequestIgnoreBatteryOptimizations", false),
      ),
      null,
      null,
      if (prefs.getBoolean("activityConfigured", false)) {
        // Activity options are rebuilt only when they were present at configure time, so a null
        // activityRecognition stays null.
        ActivityRecognitionOptions(
          prefs.getBoolean("activityEnabled", false),
          prefs.getFloat("activityInterval", 10_000f).toDouble(),
          prefs.getBoolean("activityStopOnStill", false),
          prefs.getFloat("activityMinimumConfidence", 0f).toDouble(),
        )
      } else {
        null
      },
      sync,
    )
  }

  /**
   * Every entry point that stores or starts tracking calls this, so foreground service
   * notification options are always present once configured.
   */
  private fun requireForegroundService(options: BackgroundLocationOptions) {
    if (options.android?.foregroundService == null) {
      throw IllegalArgumentException(
        "Android background tracking requires android.foregroundService notification options",
      )
    }
  }

  // Blocks for up to 30 seconds waiting for the task, then rethrows its failure.
  private fun awaitTask(task: Task<Void>) {
    // The listener writes failure on the executor thread and the caller reads it after the latch,
    // with countDown ordering that write before the await returns.
    val latch = CountDownLatch(1)
    var failure: Exception? = null
    task.addOnCompleteListener(executor) { completed ->
      failure = completed.exception
      latch.countDown()
    }
    // The return value of await is ignored; when the 30 seconds pass first, failure is still null,
    // isSuccessful is false and the generic exception below is thrown.
    latch.await(30, TimeUnit.SECONDS)
    failure?.let { throw it }
    // Covers completion without an exception but not successful, for example a cancelled task.
    if (!task.isSuccessful) {
      throw IllegalStateException("Google Play services task failed")
    }
  }

  /**
   * Starts at 0, so the first check compares syncInterval against the full current epoch time and
   * passes for any normal interval.
   */
  @Volatile
  private var lastAutoSync = 0L

  /**
   * Syncs on the sync thread once syncThreshold unsynced locations are stored (1 by default) and syncInterval
   * milliseconds have passed since the last automatic sync.
   */
  internal fun syncIfDue() {
    val sync = getConfiguredOptions()?.sync ?: return
    val now = System.currentTimeMillis()
    // Example: with syncInterval 60000 and the last automatic sync 10000 ms ago, 10000 < 60000 and
    // it returns without syncing.
    if (now - lastAutoSync < (sync.syncInterval ?: 0.0)) return
    // Loads every unsynced location just to count it; with the default threshold of 1, an empty
    // store returns here.
    val unsynced = locationStore.getLocations(GetStoredBackgroundLocationsOptions(null, null, true, false)).size
    if (unsynced < (sync.syncThreshold ?: 1.0)) return
    // The timestamp is set before the task is queued, so calls arriving while a sync is pending or
    // running are held off by the interval.
    lastAutoSync = now
    // Failures are only logged, so an automatic sync never throws back into the code that
    // triggered the check.
    syncExecutor.execute {
      runCatching { syncStoredLocations() }.onFailure { BackgroundLogger.log("automatic sync failed: $it") }
    }
  }

  /** Keeps the error for getStatus, also across a restart, and tells the error listeners. */
  internal fun recordError(error: LocationError) {
    // The code is stored as Int, so a fractional code is truncated when it is read back after a
    // restart.
    lastError = error
    prefs.edit().putString("lastErrorMessage", error.message).putInt("lastErrorCode", error.code.toInt()).apply()
    listenerHub.emitError(error)
  }

  /**
   * Memory first; otherwise the persisted message and code are read back and cached, and a code
   * that was never stored reads as 0.
   */
  private fun readLastError(): LocationError? {
    lastError?.let { return it }
    val message = prefs.getString("lastErrorMessage", null) ?: return null
    lastError = LocationError(prefs.getInt("lastErrorCode", 0).toDouble(), message)
    return lastError
  }
}
