package od

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.jalderix.nitro.nitrogeolocation.GeofenceRegion
import com.jalderix.nitro.nitrogeolocation.GeofencingOptions
import org.json.JSONObject

/** Turns options into Play services flags, and the sync options' maps into the strings kept in preferences. */
object OptionsCodec {
  /** Enter and exit unless turned off, dwell only when asked for. */
  fun transitionTypes(region: GeofenceRegion): Int =
    (if (region.notifyOnEnter != false) Geofence.GEOFENCE_TRANSITION_ENTER else 0) or
      (if (region.notifyOnExit != false) Geofence.GEOFENCE_TRANSITION_EXIT else 0) or
      (if (region.notifyOnDwell == true) Geofence.GEOFENCE_TRANSITION_DWELL else 0)

  /** Enter unless the options say otherwise. */
  fun initialTrigger(options: GeofencingOptions?): Int =
    (if (options?.initialTriggerEnter != false) GeofencingRequest.INITIAL_TRIGGER_ENTER else 0) or
      (if (options?.initialTriggerExit == true) GeofencingRequest.INITIAL_TRIGGER_EXIT else 0) or
      (if (options?.initialTriggerDwell == true) GeofencingRequest.INITIAL_TRIGGER_DWELL else 0)

  fun encodeHeaders(headers: Map<String, String>): String = JSONObject(headers).toString()

  fun decodeHeaders(value: String): Map<String, String> = decode(value)

  fun encodeBodyTemplate(template: Map<String, String>): String = JSONObject(template).toString()

  fun decodeBodyTemplate(value: String): Map<String, String> = decode(value)

  private fun decode(value: String): Map<String, String> =
    JSONObject(value).let { json -> json.keys().asSequence().associateWith { json.getString(it) } }
}
