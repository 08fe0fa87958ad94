package expo.modules.agentbackground

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat

/**
 * The ongoing notification that AgentBackgroundService shows while it keeps the process promoted, on its own
 * low-importance channel.
 */
internal object AgentBackgroundNotification {
  private const val CHANNEL_ID = "agent_background"

  fun build(context: Context): Notification {
    ensureChannel(context)
    return NotificationCompat.Builder(context, CHANNEL_ID)
      .setSmallIcon(android.R.drawable.stat_notify_sync)
      .setContentTitle(context.applicationInfo.loadLabel(context.packageManager))
      .setContentText("智能助手正在后台处理任务")
      .setOngoing(true)
      .setCategory(NotificationCompat.CATEGORY_SERVICE)
      .build()
  }

  private fun ensureChannel(context: Context) {
    // Notification channels exist only from API 26. Creating an existing channel again does not duplicate it.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
    val channel = NotificationChannel(CHANNEL_ID, "后台任务", NotificationManager.IMPORTANCE_LOW)
    channel.description = "智能助手在后台运行时保持应用可用"
    context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
  }
}
