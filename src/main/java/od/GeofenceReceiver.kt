/*
 * Turns a geofence broadcast into a stored and emitted background event, with the manager from
 * BackgroundLocationManager.obtain supplying the store, the configured options and the listener
 * hub. A failed event goes to recordError and is neither stored nor emitted. The event is inserted
 * into the store before the event listeners are called.
 */
package od

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.jalderix.nitro.nitrogeolocation.BackgroundEventEnvelope
import com.jalderix.nitro.nitrogeolocation.BackgroundEventType
import com.jalderix.nitro.nitrogeolocation.LocationUnits
import com.jalderix.nitro.nitrogeolocation.StoredBackgroundEventEnvelope
import java.util.UUID

/** Takes a geofence transition from Play services: stores it as an event and passes it to the event listeners. */
class GeofenceReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    val manager = BackgroundLocationManager.obtain(context)
    // A null from fromIntent, when the intent holds no geofencing event, ends the call with
    // nothing recorded.
    val event = GeofencingEvent.fromIntent(intent) ?: return
    if (event.hasError()) {
      // Uses code 2.0, as BootReceiver does for anything other than a SecurityException.
      manager.recordError(LocationUnits.createLocationError(2.0, "Geofencing error ${event.errorCode}"))
      return
    }
    // Any other transition value returns without storing or emitting.
    val type = when (event.geofenceTransition) {
      Geofence.GEOFENCE_TRANSITION_ENTER -> BackgroundEventType.GEOFENCEENTER
      Geofence.GEOFENCE_TRANSITION_EXIT -> BackgroundEventType.GEOFENCEEXIT
      Geofence.GEOFENCE_TRANSITION_DWELL -> BackgroundEventType.GEOFENCEDWELL
      else -> return
    }
    // One timestamp is shared by the envelope and the stored record's time fields, so they agree.
    val now = System.currentTimeMillis().toDouble()
    val envelope = BackgroundEventEnvelope(
      type, now, event.triggeringGeofences?.map { it.requestId }?.toTypedArray(), null,
    )
    manager.getLocationStore().insertEvent(
      StoredBackgroundEventEnvelope(envelope, now, UUID.randomUUID().toString(), type, now, false),
      manager.getConfiguredOptions()?.maxStoredEvents,
    )
    manager.getListenerHub().emitEvent(envelope)
  }
}
