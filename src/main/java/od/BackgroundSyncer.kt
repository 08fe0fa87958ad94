/*
 * sync splits the locations into groups and builds one JSON body per group. It sends each body
 * through send, and the group's last attempt decides whether its ids go to synced or failed. The
 * result reports success only when nothing failed. It also carries the last HTTP status seen, and
 * an error message only on failure.
 */
package od

import com.jalderix.nitro.nitrogeolocation.BackgroundHttpSyncOptions
import com.jalderix.nitro.nitrogeolocation.BackgroundHttpSyncResult
import com.jalderix.nitro.nitrogeolocation.StoredBackgroundLocation
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Sends stored locations to the sync URL as JSON: all in one request `{"locations": [...]}` when batching, else one
 * request per location. The body template's fields are added to each body, the headers to each request; a failed
 * request is tried again up to maxRetries times when retry is on.
 */
class BackgroundSyncer {
  fun sync(options: BackgroundHttpSyncOptions, locations: List<StoredBackgroundLocation>): BackgroundHttpSyncResult {
    val synced = mutableListOf<String>()
    val failed = mutableListOf<String>()
    var status: Int? = null
    var error: String? = null
    // Batching makes one group with every location; otherwise each location is its own group. With
    // batch on, an empty list still sends one request with an empty array; with batch off, nothing
    // is sent and the result is a success with no status.
    val groups = if (options.batch == true) listOf(locations) else locations.map { listOf(it) }
    for (group in groups) {
      val body = JSONObject()
      // Template keys go in first, so location fields or "locations" with the same name overwrite
      // them.
      options.bodyTemplate?.forEach { (key, value) -> body.put(key, value) }
      if (options.batch == true) {
        body.put("locations", JSONArray(group.map { toJson(it) }))
      } else {
        toJson(group[0]).let { location -> location.keys().forEach { body.put(it, location.get(it)) } }
      }
      // With retry on and maxRetries unset there are 1 + 3 = 4 attempts; maxRetries 2.7 truncates
      // to 2, which gives 3.
      val attempts = if (options.retry == true) 1 + (options.maxRetries ?: 3.0).toInt() else 1
      var ok = false
      for (attempt in 1..attempts) {
        try {
          status = send(options, body.toString())
          // Any status outside 200..299, a 304 for example, counts as a failure and is tried
          // again.
          ok = status in 200..299
          if (!ok) error = "HTTP $status"
        } catch (e: Exception) {
          // status is not reset here, so it keeps the value from any earlier request.
          error = e.message ?: e.toString()
        }
        if (ok) break
      }
      (if (ok) synced else failed) += group.map { it.id }
    }
    return BackgroundHttpSyncResult(
      failed.isEmpty(),
      status?.toDouble(),
      synced.toTypedArray(),
      failed.toTypedArray(),
      if (failed.isEmpty()) null else error,
    )
  }

  private fun send(options: BackgroundHttpSyncOptions, body: String): Int {
    val connection = URL(options.url).openConnection() as HttpURLConnection
    try {
      connection.requestMethod = options.method?.name ?: "POST"
      connection.doOutput = true
      connection.connectTimeout = 15_000
      connection.readTimeout = 15_000
      connection.setRequestProperty("Content-Type", "application/json")
      options.headers?.forEach { (key, value) -> connection.setRequestProperty(key, value) }
      // toByteArray encodes UTF-8, which is the default for JSON.
      connection.outputStream.use { it.write(body.toByteArray()) }
      // Reading responseCode sends the request and waits for the status; the response body is not
      // read.
      return connection.responseCode
    } finally {
      // disconnect runs even when writing or reading throws, and the exception then reaches the
      // catch in sync.
      connection.disconnect()
    }
  }

  /**
   * putOpt leaves out keys whose value is null, so a missing altitude, heading, speed, provider,
   * activity or battery level does not appear in the JSON.
   */
  private fun toJson(location: StoredBackgroundLocation): JSONObject =
    JSONObject()
      .put("id", location.id)
      .put("latitude", location.coords.latitude)
      .put("longitude", location.coords.longitude)
      .put("accuracy", location.coords.accuracy)
      .putOpt("altitude", location.coords.altitude)
      .putOpt("heading", location.coords.heading)
      .putOpt("speed", location.coords.speed)
      .put("timestamp", location.timestamp)
      .put("recordedAt", location.recordedAt)
      .putOpt("provider", location.provider?.name)
      .putOpt("activity", location.activity?.type?.name)
      .putOpt("batteryLevel", location.battery?.level)
}
