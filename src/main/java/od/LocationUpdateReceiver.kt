package od

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import android.os.BatteryManager
import androidx.core.content.IntentCompat
import com.jalderix.nitro.nitrogeolocation.AddressMapper
import com.jalderix.nitro.nitrogeolocation.BackgroundLocation
import com.jalderix.nitro.nitrogeolocation.BackgroundLocationSource
import com.jalderix.nitro.nitrogeolocation.BatterySnapshot
import com.jalderix.nitro.nitrogeolocation.LocationUnits
import com.jalderix.nitro.nitrogeolocation.StoredBackgroundLocation
import java.util.UUID
import com.google.android.gms.location.LocationResult as PlayLocationResult

/**
 * Takes the locations that the fused provider (a LocationResult) or Android's LocationManager (one location, or a
 * provider switched off) delivers for background tracking: stores each, unless the options turn persisting off,
 * and passes it to the location listeners.
 */
class LocationUpdateReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    val manager = BackgroundLocationManager.obtain(context)
    if (intent.hasExtra(LocationManager.KEY_PROVIDER_ENABLED) &&
      !intent.getBooleanExtra(LocationManager.KEY_PROVIDER_ENABLED, true)
    ) {
      manager.recordError(LocationUnits.createLocationError(2.0, "Location provider disabled"))
      return
    }
    val locations =
      PlayLocationResult.extractResult(intent)?.locations
        ?: listOfNotNull(IntentCompat.getParcelableExtra(intent, LocationManager.KEY_LOCATION_CHANGED, Location::class.java))
    val options = manager.getConfiguredOptions()
    val battery = batterySnapshot(context)
    for (location in locations) {
      val response = AddressMapper.toGeolocationResponse(location, null)
      val now = System.currentTimeMillis().toDouble()
      val background = BackgroundLocation(
        BackgroundLocationSource.SERVICE, true, response.provider, response.mocked, now, null, battery,
        response.coords, response.timestamp,
      )
      if (options?.persist != false) {
        manager.getLocationStore().insertLocation(
          StoredBackgroundLocation(
            UUID.randomUUID().toString(), false, false, now, background.source, background.isFromBackground,
            background.provider, background.mocked, background.recordedAt, background.activity, background.battery,
            background.coords, background.timestamp,
          ),
          options?.maxStoredLocations,
        )
      }
      manager.getListenerHub().emitLocation(background)
    }
    manager.syncIfDue()
  }

  private fun batterySnapshot(context: Context): BatterySnapshot? {
    val status = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: return null
    val level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
    val scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
    val plugged = status.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
    return BatterySnapshot(if (level >= 0 && scale > 0) level.toDouble() / scale else null, if (plugged >= 0) plugged != 0 else null)
  }
}
