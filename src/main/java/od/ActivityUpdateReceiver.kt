/*
 * Each broadcast is handled in one pass through the shared BackgroundLocationManager: extract the
 * result, filter by confidence, map the type, store the event, emit it and optionally stop. The
 * event is stored before listeners see it, and the configured maxStoredEvents is passed to the
 * store.
 */
package od

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.ActivityRecognitionResult
import com.jalderix.nitro.nitrogeolocation.BackgroundEventEnvelope
import com.jalderix.nitro.nitrogeolocation.BackgroundEventType
import com.jalderix.nitro.nitrogeolocation.DetectedActivity
import com.jalderix.nitro.nitrogeolocation.DetectedActivityType
import com.jalderix.nitro.nitrogeolocation.StoredBackgroundEventEnvelope
import java.util.UUID
import com.google.android.gms.location.DetectedActivity as PlayDetectedActivity

/**
 * Takes the most probable activity from Play services' activity recognition: below the configured minimum
 * confidence it is dropped, else stored as an event and passed to the event listeners; standing still stops
 * tracking when the options say stopOnStill.
 */
class ActivityUpdateReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    val manager = BackgroundLocationManager.obtain(context)
    // An intent that carries no activity result ends here without effect.
    val detected = ActivityRecognitionResult.extractResult(intent)?.mostProbableActivity ?: return
    val options = manager.getConfiguredOptions()?.activityRecognition
    // With no activityRecognition options the threshold is 0, so every result passes. Confidence
    // is Play's 0–100 value, so 45 is dropped against a minimum of 50.0.
    if (detected.confidence < (options?.minimumConfidence ?: 0.0)) return
    // Any Play constant not listed here becomes UNKNOWN.
    val type = when (detected.type) {
      PlayDetectedActivity.IN_VEHICLE -> DetectedActivityType.INVEHICLE
      PlayDetectedActivity.ON_BICYCLE -> DetectedActivityType.ONBICYCLE
      PlayDetectedActivity.ON_FOOT -> DetectedActivityType.ONFOOT
      PlayDetectedActivity.RUNNING -> DetectedActivityType.RUNNING
      PlayDetectedActivity.STILL -> DetectedActivityType.STILL
      PlayDetectedActivity.TILTING -> DetectedActivityType.TILTING
      PlayDetectedActivity.WALKING -> DetectedActivityType.WALKING
      else -> DetectedActivityType.UNKNOWN
    }
    val now = System.currentTimeMillis().toDouble()
    val envelope = BackgroundEventEnvelope(
      BackgroundEventType.ACTIVITYCHANGE, now, null, DetectedActivity(type, detected.confidence.toDouble()),
    )
    // One timestamp fills both the envelope and the stored record, and each stored event gets a
    // fresh random UUID.
    manager.getLocationStore().insertEvent(
      StoredBackgroundEventEnvelope(envelope, now, UUID.randomUUID().toString(), envelope.type, now, false),
      manager.getConfiguredOptions()?.maxStoredEvents,
    )
    manager.getListenerHub().emitEvent(envelope)
    // Only a STILL result with stopOnStill explicitly true stops tracking; when the options are
    // missing, tracking keeps running.
    if (type == DetectedActivityType.STILL && options?.stopOnStill == true) manager.stop()
  }
}
