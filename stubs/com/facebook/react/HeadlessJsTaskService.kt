// Stand-in for React Native's HeadlessJsTaskService (react-android): a Service that starts the JS task that
// getTaskConfig names for each start intent, under a wake lock. The JS runtime is not here: each task goes, by its
// name and arguments, to [jsTaskListener], which stands for the JS side (the example host prints what reaches it).
package com.facebook.react

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.PowerManager
import com.facebook.react.jstasks.HeadlessJsTaskConfig

abstract class HeadlessJsTaskService : Service() {
  protected open fun getTaskConfig(intent: Intent?): HeadlessJsTaskConfig? = null

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    val config = getTaskConfig(intent) ?: return START_NOT_STICKY
    acquireWakeLockNow(this)
    jsTaskListener?.invoke(config.taskKey, config.data.toHashMap())
    // The JS side has run the task to its end: a service with no task left stops, as the real one does.
    stopSelf(startId)
    return START_REDELIVER_INTENT
  }

  override fun onDestroy() {
    super.onDestroy()
    wakeLock?.takeIf { it.isHeld }?.release()
  }

  companion object {
    private var wakeLock: PowerManager.WakeLock? = null

    /** Receives each started task: its name and its arguments, as the JS task would. */
    @JvmStatic
    var jsTaskListener: ((String, Map<String, Any?>) -> Unit)? = null

    /** Keeps the CPU awake from now until the task service ends. */
    @JvmStatic
    fun acquireWakeLockNow(context: Context) {
      if (wakeLock?.isHeld == true) return
      val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
      wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, HeadlessJsTaskService::class.java.canonicalName)
        .apply {
          setReferenceCounted(false)
          acquire()
        }
    }
  }
}
