package od

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.jalderix.nitro.nitrogeolocation.LocationUnits

/** Starts background tracking again when the device has booted, if it was running and the options say startOnBoot. */
class BootReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
    val manager = BackgroundLocationManager.obtain(context)
    try {
      manager.restartAfterBoot()
    } catch (e: Exception) {
      manager.recordError(LocationUnits.createLocationError(if (e is SecurityException) 1.0 else 2.0, e.message ?: e.toString()))
    }
  }
}
