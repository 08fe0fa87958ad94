package app.dalvator

import android.app.Notification
import android.app.NotificationManager
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DalvaTorNotificationsTest {
  private val context = RuntimeEnvironment.getApplication()
  private val manager = context.getSystemService(NotificationManager::class.java)!!
  private val notifications = DalvaTorNotifications.INSTANCE

  @Test
  fun foregroundNotificationUsesTheOverlayChannelAndTellsRecordingApart() {
    notifications.ensureOverlayChannel(context)
    val channel = manager.getNotificationChannel("dinox_floating_note_overlay")
    assertEquals(NotificationManager.IMPORTANCE_LOW, channel.importance)

    val idle = notifications.buildOverlayNotification(context, false)
    val recording = notifications.buildOverlayNotification(context, true)
    assertEquals("dinox_floating_note_overlay", idle.channelId)
    assertEquals("Dinox 悬浮速记已开启", idle.extras.getString(Notification.EXTRA_TITLE))
    assertEquals("Dinox 正在录音", recording.extras.getString(Notification.EXTRA_TITLE))
    assertTrue(idle.flags and Notification.FLAG_ONGOING_EVENT != 0)
    assertEquals(Uri.parse("dinoxapp:///note/create?source=floating-note"), shadowOf(idle.contentIntent).savedIntent.data)

    // API 34 and up: special use always, microphone while recording.
    assertEquals(0x40000000, notifications.apiFlags(false))
    assertEquals(0x40000000 or 128, notifications.apiFlags(true))
  }

  @Test
  fun clipLinkPromptOpensTheCrawlLinkWithTheUrlEncoded() {
    notifications.showLinkCapturePrompt(context, "https://a.example/x?y=1&z=2")
    val prompt = shadowOf(manager).getNotification(20175)
    assertEquals("Dinox 需要你确认剪藏", prompt.extras.getString(Notification.EXTRA_TITLE))
    assertEquals(
      "https://a.example/x?y=1&z=2",
      shadowOf(prompt.contentIntent).savedIntent.data!!.getQueryParameter("url"),
    )
  }
}
