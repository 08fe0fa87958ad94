/*
 * Robolectric tests for DalvaTorNotifications, the overlay's notification helper. It creates a
 * single low-importance channel and builds the ongoing foreground notification, whose title
 * differs while recording and whose tap opens a note-creation deep link. It also picks the
 * foreground service types and posts a prompt that opens a clip link carrying the URL as a query
 * parameter.
 */
package app.dalvator

import android.app.Notification
import android.app.NotificationManager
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
    // ensureOverlayChannel leaves exactly one channel registered, at low importance.
    val channel = manager.notificationChannels.single()
    assertEquals(NotificationManager.IMPORTANCE_LOW, channel.importance)

    val idle = notifications.buildOverlayNotification(context, false)
    val recording = notifications.buildOverlayNotification(context, true)
    assertEquals(channel.id, idle.channelId)
    assertTrue(idle.extras.getString(Notification.EXTRA_TITLE)!!.endsWith("悬浮速记已开启"))
    assertTrue(recording.extras.getString(Notification.EXTRA_TITLE)!!.endsWith("正在录音"))
    // The foreground notification is marked ongoing, so the user cannot swipe it away.
    assertTrue(idle.flags and Notification.FLAG_ONGOING_EVENT != 0)
    // Tapping it opens a /note/create link tagged with the source floating-note.
    val open = shadowOf(idle.contentIntent).savedIntent.data!!
    assertEquals("/note/create", open.path)
    assertEquals("floating-note", open.getQueryParameter("source"))

    // API 34 and up: special use always, microphone while recording.
    assertEquals(0x40000000, notifications.foregroundServiceTypes(false))
    // While recording, the microphone bit is added to the special-use bit rather than replacing
    // it.
    assertEquals(0x40000000 or 128, notifications.foregroundServiceTypes(true))
  }

  @Test
  fun clipLinkPromptOpensTheCrawlLinkWithTheUrlEncoded() {
    notifications.showLinkCapturePrompt(context, "https://a.example/x?y=1&z=2")
    // The prompt is posted under a fixed notification id, which the test uses to look it up.
    val prompt = shadowOf(manager).getNotification(20175)
    assertTrue(prompt.extras.getString(Notification.EXTRA_TITLE)!!.endsWith("需要你确认剪藏"))
    // A URL holding ? and & reads back intact from the url parameter, so it was encoded when it
    // was put into the link.
    assertEquals(
      "https://a.example/x?y=1&z=2",
      shadowOf(prompt.contentIntent).savedIntent.data!!.getQueryParameter("url"),
    )
  }
}
