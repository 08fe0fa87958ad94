// Stand-in for Google Play services' geofencing client (play-services-location), for the members the app calls. It
// keeps the regions it is given (until removed by id or by PendingIntent, or expired) and, on each position that
// Android's LocationManager reports, sends the registered PendingIntent each transition that a region asks for:
// enter and exit as the position crosses the circle, dwell once it has stayed inside for the loitering delay
// (elapsedRealtime), and at the first position the request's initial triggers. The intent carries the extras that
// the served GeofencingEvent.fromIntent reads (the regions as the served Geofence's own parcel bytes).
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.google.android.gms.common.internal.safeparcel.SafeParcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.CopyOnWriteArrayList

class GeofencingClient(private val context: Context) {
  private class Region(val geofence: Geofence, val intent: PendingIntent, val initialTrigger: Int) {
    var inside: Boolean? = null
    var enteredAt = 0L
    var dwellDue = false
  }

  private val regions = CopyOnWriteArrayList<Region>()
  private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
  private val listener = LocationListener { location -> evaluate(location) }

  @SuppressLint("MissingPermission")
  fun addGeofences(request: GeofencingRequest, pendingIntent: PendingIntent): Task<Void> =
    try {
      if (regions.isEmpty()) {
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0f, listener, Looper.getMainLooper())
      }
      val ids = request.geofences.map { it.requestId }
      regions.removeAll { it.geofence.requestId in ids }
      regions += request.geofences.map { Region(it, pendingIntent, request.initialTrigger) }
      Tasks.forResult(null)
    } catch (e: Exception) {
      Tasks.forException(e)
    }

  fun removeGeofences(pendingIntent: PendingIntent): Task<Void> = remove { it.intent == pendingIntent }

  fun removeGeofences(requestIds: List<String>): Task<Void> = remove { it.geofence.requestId in requestIds }

  private fun remove(which: (Region) -> Boolean): Task<Void> {
    regions.removeAll(which)
    if (regions.isEmpty()) locationManager.removeUpdates(listener)
    return Tasks.forResult(null)
  }

  /** Finds each region's transitions at this position; regions of one intent with the same transition go together. */
  private fun evaluate(location: Location) {
    val now = SystemClock.elapsedRealtime()
    regions.removeAll { it.geofence.expirationTime != Geofence.NEVER_EXPIRE && now >= it.geofence.expirationTime }
    val due = linkedMapOf<Pair<PendingIntent, Int>, MutableList<Geofence>>()
    for (region in regions) {
      val geofence = region.geofence
      val distance = FloatArray(1)
      Location.distanceBetween(location.latitude, location.longitude, geofence.latitude, geofence.longitude, distance)
      val inside = distance[0] <= geofence.radius
      val first = region.inside == null
      // At the first position a transition counts only where the request's initial trigger names it.
      fun counts(initialTrigger: Int) = !first || region.initialTrigger and initialTrigger != 0
      val transitions = mutableListOf<Int>()
      if (inside != region.inside) {
        if (inside && counts(GeofencingRequest.INITIAL_TRIGGER_ENTER)) transitions += Geofence.GEOFENCE_TRANSITION_ENTER
        if (!inside && counts(GeofencingRequest.INITIAL_TRIGGER_EXIT)) transitions += Geofence.GEOFENCE_TRANSITION_EXIT
        region.enteredAt = now
        region.dwellDue = inside && counts(GeofencingRequest.INITIAL_TRIGGER_DWELL)
        region.inside = inside
      }
      if (region.dwellDue && now - region.enteredAt >= geofence.loiteringDelay) {
        transitions += Geofence.GEOFENCE_TRANSITION_DWELL
        region.dwellDue = false
      }
      transitions.filter { geofence.transitionTypes and it != 0 }
        .forEach { due.getOrPut(region.intent to it) { mutableListOf() } += geofence }
    }
    for ((key, geofences) in due) {
      val extras = Intent()
        .putExtra("com.google.android.location.intent.extra.transition", key.second)
        .putExtra(
          "com.google.android.location.intent.extra.geofence_list",
          ArrayList(geofences.map { SafeParcelableSerializer.serializeToBytes(it as SafeParcelable) }),
        )
        .putExtra("com.google.android.location.intent.extra.triggering_location", location)
      try {
        key.first.send(context, 0, extras)
      } catch (e: PendingIntent.CanceledException) {
        remove { it.intent == key.first }
      }
    }
  }
}
