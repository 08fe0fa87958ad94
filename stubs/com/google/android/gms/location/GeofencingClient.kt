// Stand-in for Google Play services' geofencing client (play-services-location), for the members the app calls.
// Android's own proximity alerts key each alert by its PendingIntent, and the app registers all its regions under
// one, so the regions are accepted and no transitions are delivered.
package com.google.android.gms.location

import android.app.PendingIntent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GeofencingClient {
  fun addGeofences(request: GeofencingRequest, pendingIntent: PendingIntent): Task<Void> = Tasks.forResult(null)

  fun removeGeofences(pendingIntent: PendingIntent): Task<Void> = Tasks.forResult(null)

  fun removeGeofences(requestIds: List<String>): Task<Void> = Tasks.forResult(null)
}
