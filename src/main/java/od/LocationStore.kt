package od

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.jalderix.nitro.nitrogeolocation.BackgroundEventEnvelope
import com.jalderix.nitro.nitrogeolocation.BackgroundEventType
import com.jalderix.nitro.nitrogeolocation.BackgroundLocationSource
import com.jalderix.nitro.nitrogeolocation.BatterySnapshot
import com.jalderix.nitro.nitrogeolocation.DetectedActivity
import com.jalderix.nitro.nitrogeolocation.DetectedActivityType
import com.jalderix.nitro.nitrogeolocation.GeofenceRegion
import com.jalderix.nitro.nitrogeolocation.GeolocationCoordinates
import com.jalderix.nitro.nitrogeolocation.GetStoredBackgroundEventsOptions
import com.jalderix.nitro.nitrogeolocation.GetStoredBackgroundLocationsOptions
import com.jalderix.nitro.nitrogeolocation.LocationProviderUsed
import com.jalderix.nitro.nitrogeolocation.StoredBackgroundEventEnvelope
import com.jalderix.nitro.nitrogeolocation.StoredBackgroundLocation

/**
 * The background locations, events and geofences, kept in SQLite so they outlive the process. Oldest rows go first
 * when a table grows past its limit.
 */
class LocationStore(context: Context) :
  SQLiteOpenHelper(context.applicationContext, "nitro_background_location.db", null, 1) {

  override fun onCreate(db: SQLiteDatabase) {
    db.execSQL(
      "CREATE TABLE background_locations (id TEXT PRIMARY KEY, created_at REAL, delivered INTEGER, synced INTEGER, " +
        "source TEXT, from_background INTEGER, provider TEXT, mocked INTEGER, recorded_at REAL, activity_type TEXT, " +
        "activity_confidence REAL, battery_level REAL, battery_charging INTEGER, latitude REAL, longitude REAL, " +
        "altitude REAL, accuracy REAL, altitude_accuracy REAL, heading REAL, speed REAL, timestamp REAL)",
    )
    db.execSQL(
      "CREATE TABLE background_events (id TEXT PRIMARY KEY, created_at REAL, delivered INTEGER, type TEXT, " +
        "timestamp REAL, geofence_ids TEXT, activity_type TEXT, activity_confidence REAL)",
    )
    db.execSQL(
      "CREATE TABLE geofences (identifier TEXT PRIMARY KEY, latitude REAL, longitude REAL, radius REAL, " +
        "notify_enter INTEGER, notify_exit INTEGER, notify_dwell INTEGER, loitering_delay REAL, expiration REAL)",
    )
  }

  override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

  fun count(table: String): Double = DatabaseUtils.queryNumEntries(readableDatabase, table).toDouble()

  fun insertLocation(location: StoredBackgroundLocation, maxStored: Double?) {
    val values = ContentValues().apply {
      put("id", location.id)
      put("created_at", location.createdAt)
      put("delivered", location.deliveredToJS)
      put("synced", location.synced)
      put("source", location.source.name)
      put("from_background", location.isFromBackground)
      put("provider", location.provider?.name)
      put("mocked", location.mocked)
      put("recorded_at", location.recordedAt)
      put("activity_type", location.activity?.type?.name)
      put("activity_confidence", location.activity?.confidence)
      put("battery_level", location.battery?.level)
      put("battery_charging", location.battery?.isCharging)
      put("latitude", location.coords.latitude)
      put("longitude", location.coords.longitude)
      put("altitude", location.coords.altitude)
      put("accuracy", location.coords.accuracy)
      put("altitude_accuracy", location.coords.altitudeAccuracy)
      put("heading", location.coords.heading)
      put("speed", location.coords.speed)
      put("timestamp", location.timestamp)
    }
    insertTrimmed("background_locations", values, maxStored)
  }

  fun getLocations(options: GetStoredBackgroundLocationsOptions?): List<StoredBackgroundLocation> {
    val where = mutableListOf<String>()
    val args = mutableListOf<String>()
    options?.since?.let { where += "timestamp >= ?"; args += it.toString() }
    if (options?.unsyncedOnly == true) where += "synced = 0"
    if (options?.undeliveredOnly == true) where += "delivered = 0"
    return query("background_locations", where, args, options?.limit) { c ->
      StoredBackgroundLocation(
        c.str("id")!!, c.bool("delivered")!!, c.bool("synced")!!, c.num("created_at")!!,
        BackgroundLocationSource.valueOf(c.str("source")!!), c.bool("from_background")!!,
        c.str("provider")?.let { LocationProviderUsed.valueOf(it) }, c.bool("mocked"), c.num("recorded_at")!!,
        c.str("activity_type")?.let { DetectedActivity(DetectedActivityType.valueOf(it), c.num("activity_confidence")!!) },
        BatterySnapshot(c.num("battery_level"), c.bool("battery_charging")).takeIf { it.level != null || it.isCharging != null },
        GeolocationCoordinates(
          c.num("latitude")!!, c.num("longitude")!!, c.num("altitude"), c.num("accuracy")!!,
          c.num("altitude_accuracy"), c.num("heading"), c.num("speed"),
        ),
        c.num("timestamp")!!,
      )
    }
  }

  fun markDelivered(ids: Array<String>) = setFlag("background_locations", "delivered", ids.toList())

  fun markSynced(ids: List<String>) = setFlag("background_locations", "synced", ids)

  fun clearLocations(ids: Array<String>?) = delete("background_locations", "id", ids)

  fun insertEvent(event: StoredBackgroundEventEnvelope, maxStored: Double?) {
    val values = ContentValues().apply {
      put("id", event.id)
      put("created_at", event.createdAt)
      put("delivered", event.deliveredToJS)
      put("type", event.type.name)
      put("timestamp", event.timestamp)
      put("geofence_ids", event.event.geofenceIdentifiers?.joinToString("\n"))
      put("activity_type", event.event.activity?.type?.name)
      put("activity_confidence", event.event.activity?.confidence)
    }
    insertTrimmed("background_events", values, maxStored)
  }

  fun getEvents(options: GetStoredBackgroundEventsOptions?): List<StoredBackgroundEventEnvelope> {
    val where = mutableListOf<String>()
    val args = mutableListOf<String>()
    options?.since?.let { where += "timestamp >= ?"; args += it.toString() }
    if (options?.undeliveredOnly == true) where += "delivered = 0"
    return query("background_events", where, args, options?.limit) { c ->
      val type = BackgroundEventType.valueOf(c.str("type")!!)
      val envelope = BackgroundEventEnvelope(
        type, c.num("timestamp")!!,
        c.str("geofence_ids")?.split("\n")?.toTypedArray(),
        c.str("activity_type")?.let { DetectedActivity(DetectedActivityType.valueOf(it), c.num("activity_confidence")!!) },
      )
      StoredBackgroundEventEnvelope(envelope, c.num("created_at")!!, c.str("id")!!, type, envelope.timestamp, c.bool("delivered")!!)
    }
  }

  fun markEventsDelivered(ids: Array<String>) = setFlag("background_events", "delivered", ids.toList())

  fun clearEvents(ids: Array<String>?) = delete("background_events", "id", ids)

  fun saveGeofences(regions: Array<GeofenceRegion>) {
    val db = writableDatabase
    db.beginTransaction()
    try {
      regions.forEach { region ->
        db.insertWithOnConflict("geofences", null, ContentValues().apply {
          put("identifier", region.identifier)
          put("latitude", region.latitude)
          put("longitude", region.longitude)
          put("radius", region.radius)
          put("notify_enter", region.notifyOnEnter)
          put("notify_exit", region.notifyOnExit)
          put("notify_dwell", region.notifyOnDwell)
          put("loitering_delay", region.loiteringDelay)
          put("expiration", region.expirationDuration)
        }, SQLiteDatabase.CONFLICT_REPLACE)
      }
      db.setTransactionSuccessful()
    } finally {
      db.endTransaction()
    }
  }

  fun getGeofences(): List<GeofenceRegion> =
    query("geofences", emptyList(), emptyList(), null, "identifier") { c ->
      GeofenceRegion(
        c.str("identifier")!!, c.num("latitude")!!, c.num("longitude")!!, c.num("radius")!!,
        c.bool("notify_enter"), c.bool("notify_exit"), c.bool("notify_dwell"), c.num("loitering_delay"), c.num("expiration"),
      )
    }

  fun deleteGeofences(identifiers: Array<String>?) = delete("geofences", "identifier", identifiers)

  /** Inserts the row, then drops the oldest rows beyond [maxStored] (no limit when null). */
  private fun insertTrimmed(table: String, values: ContentValues, maxStored: Double?) {
    val db = writableDatabase
    db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    maxStored?.toLong()?.let { max ->
      db.execSQL(
        "DELETE FROM $table WHERE id NOT IN (SELECT id FROM $table ORDER BY created_at DESC LIMIT ?)",
        arrayOf<Any>(max),
      )
    }
  }

  private fun setFlag(table: String, column: String, ids: List<String>) {
    val values = ContentValues().apply { put(column, true) }
    ids.forEach { writableDatabase.update(table, values, "id = ?", arrayOf(it)) }
  }

  /** Deletes the rows with the given keys, or every row when [keys] is null. */
  private fun delete(table: String, keyColumn: String, keys: Array<String>?) {
    if (keys == null) writableDatabase.delete(table, null, null)
    else keys.forEach { writableDatabase.delete(table, "$keyColumn = ?", arrayOf(it)) }
  }

  private fun <T> query(
    table: String, where: List<String>, args: List<String>, limit: Double?, orderBy: String = "created_at",
    read: (Cursor) -> T,
  ): List<T> =
    readableDatabase.query(
      table, null, where.joinToString(" AND ").ifEmpty { null }, args.toTypedArray(), null, null, orderBy,
      limit?.toLong()?.toString(),
    ).use { c -> buildList { while (c.moveToNext()) add(read(c)) } }

  private fun Cursor.str(column: String): String? = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getString(it) }

  private fun Cursor.num(column: String): Double? = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getDouble(it) }

  private fun Cursor.bool(column: String): Boolean? = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getInt(it) != 0 }
}
