// Stand-in for Google Play services' fused location client (play-services-location), for the members the app calls:
// updates for a PendingIntent go through Android's LocationManager, from its GPS provider for high accuracy and its
// network provider otherwise.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.location.LocationManager
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FusedLocationProviderClient(context: Context) {
  private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

  @SuppressLint("MissingPermission")
  fun requestLocationUpdates(request: LocationRequest, callbackIntent: PendingIntent): Task<Void> =
    try {
      val provider =
        if (request.priority == Priority.PRIORITY_HIGH_ACCURACY) LocationManager.GPS_PROVIDER
        else LocationManager.NETWORK_PROVIDER
      locationManager.requestLocationUpdates(
        provider, request.intervalMillis, request.minUpdateDistanceMeters, callbackIntent,
      )
      Tasks.forResult(null)
    } catch (e: Exception) {
      Tasks.forException(e)
    }

  fun removeLocationUpdates(callbackIntent: PendingIntent): Task<Void> {
    locationManager.removeUpdates(callbackIntent)
    return Tasks.forResult(null)
  }
}
