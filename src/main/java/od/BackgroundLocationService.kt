/*
 * onStartCommand handles both a normal start and the notification's stop action. It reads the
 * options from the shared BackgroundLocationManager and goes foreground with the configured
 * notification. It then registers for updates through the manager's PendingIntent and may start
 * activity recognition. The outcome is written back as the manager's state, RUNNING or ERROR,
 * rather than thrown. This service ends tracking with manager.stop(), both for ACTION_STOP and
 * when the task is removed.
 */
package od

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.location.LocationManager
import android.os.Build
import android.os.IBinder
import com.google.android.gms.location.LocationServices
import com.jalderix.nitro.nitrogeolocation.AndroidAccuracyPreset
import com.jalderix.nitro.nitrogeolocation.AndroidBackgroundProvider
import com.jalderix.nitro.nitrogeolocation.BackgroundLocationOptions
import com.jalderix.nitro.nitrogeolocation.BackgroundLocationState
import com.jalderix.nitro.nitrogeolocation.LocationOptions
import com.jalderix.nitro.nitrogeolocation.LocationRequestFactory
import com.jalderix.nitro.nitrogeolocation.LocationUnits

/**
 * The foreground service that keeps background tracking alive: it shows the configured notification and asks for
 * location updates, which arrive at LocationUpdateReceiver, from Play services' fused provider or, when the options
 * say ANDROID_PLATFORM, from Android's LocationManager.
 */
class BackgroundLocationService : Service() {
  /**
   * The service is only started, never bound.
   */
  override fun onBind(intent: Intent?): IBinder? = null

  /**
   * Permission checks are suppressed here. A missing permission shows up as a SecurityException
   * from the request calls, which is caught below as code 1.
   */
  @SuppressLint("MissingPermission")
  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    val manager = BackgroundLocationManager.obtain(this)
    // The notification's stop action restarts this service with ACTION_STOP, and that is handled
    // before any options are read.
    if (intent?.action == ACTION_STOP) {
      manager.stop()
      return START_NOT_STICKY
    }
    val options = manager.getConfiguredOptions()
    // Without configured options there is nothing to track, so the service stops itself without
    // going foreground.
    if (options == null) {
      stopSelf()
      return START_NOT_STICKY
    }
    // The configured options must carry an android section; a null one throws here, before
    // startForeground.
    val foreground = options.android!!.foregroundService
    // A missing notificationId falls back to 9471, and the double is truncated, so 12.9 becomes
    // 12.
    val notificationId = (foreground.notificationId ?: 9471.0).toInt()
    // From API 29 the foreground start declares the location service type.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      startForeground(notificationId, buildNotification(options), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
    } else {
      startForeground(notificationId, buildNotification(options))
    }
    try {
      // Unset options fall back to HIGH accuracy, a 10,000 ms interval and a 5,000 ms fastest
      // interval, with no update delay and no distance filter.
      val request = LocationOptions(
        options.accuracy?.android ?: AndroidAccuracyPreset.HIGH,
        options.interval ?: 10_000.0,
        options.fastestInterval ?: 5_000.0,
        options.granularity,
        options.waitForAccurateLocation == true,
        options.maxUpdateDelay ?: 0.0,
        options.distanceFilter ?: 0.0,
        null,
        null,
        0.0,
      )
      // The platform path asks only GPS_PROVIDER. The interval is converted by LocationUnits, and
      // the distance filter is passed as a float minimum distance.
      if (options.android.locationProvider == AndroidBackgroundProvider.ANDROID_PLATFORM) {
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).requestLocationUpdates(
          LocationManager.GPS_PROVIDER,
          LocationUnits.toIntervalMillis(request.interval),
          request.distanceFilter.toFloat(),
          manager.locationUpdateIntent(),
        )
      } else {
        // Otherwise the fused provider gets a request built by LocationRequestFactory. Both paths
        // deliver to the same manager PendingIntent.
        LocationServices.getFusedLocationProviderClient(this)
          .requestLocationUpdates(LocationRequestFactory.createLocationRequest(request, null, true), manager.locationUpdateIntent())
      }
      // Activity recognition starts only when its options exist and enabled is explicitly true.
      options.activityRecognition?.takeIf { it.enabled == true }?.let { manager.startActivityRecognition(it) }
      // RUNNING is set only after every registration call above has returned.
      manager.state = BackgroundLocationState.RUNNING
    } catch (e: Exception) {
      // A SecurityException maps to error code 1.0 and any other failure to 2.0. The service stays
      // in the foreground either way.
      manager.state = BackgroundLocationState.ERROR
      manager.recordError(LocationUnits.createLocationError(if (e is SecurityException) 1.0 else 2.0, e.message ?: e.toString()))
    }
    // START_STICKY has the system recreate the service after it is killed. The restart arrives
    // with a null intent, which takes the normal start path.
    return START_STICKY
  }

  /** Stops tracking with the app's task when the options say so. */
  override fun onTaskRemoved(rootIntent: Intent?) {
    val manager = BackgroundLocationManager.obtain(this)
    // Missing options or a null stopOnTerminate count as stop; only an explicit false keeps
    // tracking after the task is removed.
    if (manager.getConfiguredOptions()?.stopOnTerminate != false) manager.stop()
  }

  private fun buildNotification(options: BackgroundLocationOptions): Notification {
    val foreground = options.android!!.foregroundService
    // Each field has its own default: a missing channel id or name falls back to a fixed value,
    // while the description may stay null.
    val channelId = foreground.notificationChannelId ?: "nitro_background_location"
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val channel = NotificationChannel(
        channelId,
        foreground.notificationChannelName ?: "Background location",
        NotificationManager.IMPORTANCE_LOW,
      ).apply { description = foreground.notificationChannelDescription }
      (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
    }
    // The icon name is looked up first as a drawable and then as a mipmap. If both fail, the app
    // icon is used, and the system location icon if the app has none.
    val icon = foreground.notificationIcon
      ?.let { name -> listOf("drawable", "mipmap").map { resources.getIdentifier(name, it, packageName) }.firstOrNull { it != 0 } }
      ?: applicationInfo.icon.takeIf { it != 0 }
      ?: android.R.drawable.ic_menu_mylocation
    val builder =
      (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(this, channelId) else Notification.Builder(this))
        .setContentTitle(foreground.notificationTitle)
        .setContentText(foreground.notificationText)
        .setSmallIcon(icon)
        .setOngoing(true)
    // Color.parseColor throws on a malformed string; runCatching then leaves the builder's default
    // color in place.
    foreground.notificationColor?.let { color -> runCatching { builder.setColor(Color.parseColor(color)) } }
    // A stop action appears only when a title is configured. It restarts this service with
    // ACTION_STOP through a PendingIntent with request code 1004.
    foreground.stopActionTitle?.let { title ->
      val stop = PendingIntent.getService(
        this, 1004, Intent(this, BackgroundLocationService::class.java).setAction(ACTION_STOP),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
      )
      @Suppress("DEPRECATION")
      builder.addAction(Notification.Action.Builder(null, title, stop).build())
    }
    return builder.build()
  }

  companion object {
    const val ACTION_STOP = "com.jalderix.nitro.nitrogeolocation.background.STOP"
  }
}
