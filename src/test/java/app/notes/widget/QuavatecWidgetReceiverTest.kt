/*
 * Sends widget update broadcasts to the notes receiver and checks two results: whether an update
 * worker is queued, which depends on a server URL in shared preferences, and which texts the
 * rendered widget shows, which depend on the payload WidgetStorage holds. Each test sets up
 * WorkManager itself: one with an executor that never runs work, so queued requests stay
 * countable, and one with a synchronous executor so work finishes. Each widget id is bound to the
 * receiver in the shadow AppWidgetManager before its broadcast, since the update intent names the
 * ids to refresh.
 */
package app.notes.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import quavatec.widget.WidgetStorage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import quavatec.widget.QuavatecWidgetUpdateWorker

@RunWith(RobolectricTestRunner::class)
class QuavatecWidgetReceiverTest {
  private val context = RuntimeEnvironment.getApplication()

  /**
   * Counts work requests of any state tagged with the worker's class name.
   */
  private fun updateWorks() = WorkManager.getInstance(context)
    .getWorkInfos(WorkQuery.fromTags(QuavatecWidgetUpdateWorker::class.java.name)).get().size

  @Test
  fun anUpdateBroadcastFetchesTheWidgetAnewOnlyWhenAServerIsSet() {
    // Work is queued here and not run.
    WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor {}.build())
    val receiver = ComponentName(context, QuavatecWidget_notesReceiver::class.java)
    // Binding id 5 to the receiver makes the manager treat it as a placed widget of this provider.
    shadowOf(AppWidgetManager.getInstance(context)).addBoundWidget(5, AppWidgetProviderInfo().apply { provider = receiver })
    val update = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(receiver)
      .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(5))

    context.sendBroadcast(update)
    // Broadcasts are delivered on the main looper, so it is idled before the count is read.
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(0, updateWorks())

    // commit writes synchronously, so the next broadcast already sees a server URL under the notes
    // key.
    context.getSharedPreferences("quavatec_widget_server", Context.MODE_PRIVATE).edit()
      .putString("server_url.notes", "http://127.0.0.1:9/w").commit()
    context.sendBroadcast(update)
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(1, updateWorks())
  }
  @Test
  fun theWidgetShowsTheStoredPayloadElseTheRefreshMark() {
    WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    val manager = shadowOf(AppWidgetManager.getInstance(context))
    val receiver = ComponentName(context, QuavatecWidget_notesReceiver::class.java)
    // Places a widget, sends its update and polls for up to 20 seconds of wall time until its
    // rendered texts equal shown. It then returns what the widget shows either way, so a timeout
    // fails the assertion with the actual texts.
    fun place(id: Int, shown: List<String>): List<String> {
      manager.addBoundWidget(id, AppWidgetProviderInfo().apply { provider = receiver })
      context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(receiver).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
      val deadline = System.currentTimeMillis() + 20_000
      while (texts(manager.getViewFor(id)) != shown && System.currentTimeMillis() < deadline) {
        // Glance's session runs on the main looper, with delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The short sleep gives work on other threads time to move on between looper steps.
        Thread.sleep(10)
      }
      return texts(manager.getViewFor(id))
    }

    // With nothing stored, the widget shows only the refresh mark.
    assertEquals(listOf("↻"), place(6, listOf("↻")))
    WidgetStorage(context).save("notes", """{"v":1,"collapsed":{"t":0,"c":"Stored note"}}""", null)
    // A new widget placed after the save renders the stored collapsed text instead of the mark.
    assertEquals(listOf("Stored note"), place(7, listOf("Stored note")))
    // A payload stored later shows on the next update of the placed widget.
    WidgetStorage(context).save("notes", """{"v":1,"collapsed":{"t":0,"c":"Newer note"}}""", null)
    assertEquals(listOf("Newer note"), place(7, listOf("Newer note")))
  }

  /**
   * Collects the text of every TextView, depth first in child order; any other view adds nothing.
   */
  private fun texts(v: View?): List<String> = when (v) {
    is TextView -> listOf(v.text.toString())
    is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
  }
}
