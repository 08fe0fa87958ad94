// Stand-in for Google Play services' activity recognition client (play-services-location), for the members the app
// calls. What the device is doing is the host's part (deviceActivity, as Play services would read it from the
// sensors): each registered PendingIntent is sent it at once and then every detection interval, until removed, in the
// extra that the served ActivityRecognitionResult.extractResult reads (the served result's own serialized bytes).
package com.google.android.gms.location

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.ConcurrentHashMap

class ActivityRecognitionClient(private val context: Context) {
  private val handler = Handler(Looper.getMainLooper())
  private val updates = ConcurrentHashMap<PendingIntent, Runnable>()

  fun requestActivityUpdates(detectionIntervalMillis: Long, callbackIntent: PendingIntent): Task<Void> {
    removeActivityUpdates(callbackIntent)
    val update = object : Runnable {
      override fun run() {
        try {
          deviceActivity?.let { callbackIntent.send(context, 0, resultIntent(it)) }
          handler.postDelayed(this, detectionIntervalMillis)
        } catch (e: PendingIntent.CanceledException) {
          updates.remove(callbackIntent)
        }
      }
    }
    updates[callbackIntent] = update
    handler.post(update)
    return Tasks.forResult(null)
  }

  fun removeActivityUpdates(callbackIntent: PendingIntent): Task<Void> {
    updates.remove(callbackIntent)?.let { handler.removeCallbacks(it) }
    return Tasks.forResult(null)
  }

  private fun resultIntent(activity: DetectedActivity): Intent {
    val result = ActivityRecognitionResult(activity, System.currentTimeMillis(), SystemClock.elapsedRealtime())
    return Intent().also {
      SafeParcelableSerializer.serializeToIntentExtra(result, it, "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT")
    }
  }

  companion object {
    /** The activity that the device's sensors show, set by the host; null while it is not known. */
    @Volatile
    @JvmStatic
    var deviceActivity: DetectedActivity? = null
  }
}
