// Stand-in for Google Play services' activity recognition client (play-services-location), for the members the app
// calls. Android itself recognises no activities, so requests are accepted and no updates are delivered.
package com.google.android.gms.location

import android.app.PendingIntent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class ActivityRecognitionClient {
  fun requestActivityUpdates(detectionIntervalMillis: Long, callbackIntent: PendingIntent): Task<Void> =
    Tasks.forResult(null)

  fun removeActivityUpdates(callbackIntent: PendingIntent): Task<Void> = Tasks.forResult(null)
}
