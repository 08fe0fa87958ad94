/*
 * Checks PrileLinUpdater over GlanceWidgetBoundary, with two widgets bound to the notes receiver.
 * updateWidgets is expected to store the widget content under its key, to raise a per-widget
 * counter in Glance state on every call, and to return how many placed widgets it updated, or zero
 * when none match. Each call goes through offMain, which runs the suspend call on a pool thread
 * while the test thread keeps pumping the main looper.
 */
package prilelin

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.os.Looper
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.work.Configuration
import androidx.work.testing.WorkManagerTestInitHelper
import app.notes.widget.QuavatecWidget_notesReceiver
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CompletableFuture
import quavatec.widget.QuavatecGlanceWidget
import quavatec.widget.WidgetContentStore

@RunWith(RobolectricTestRunner::class)
class PrileLinUpdaterTest {
  private val context = RuntimeEnvironment.getApplication()

  @Test
  fun storesTheWidgetBumpsEachPlacedWidgetsCounterAndCountsThem() {
    // Glance runs its sessions through WorkManager; here they are queued and not run.
    WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor {}.build())
    val manager = shadowOf(AppWidgetManager.getInstance(context))
    val receiver = ComponentName(context, QuavatecWidget_notesReceiver::class.java)
    val info = AppWidgetProviderInfo().apply { provider = receiver }
    // Ids 3 and 4 are the two placed widgets that the expected count of 2 refers to.
    manager.addBoundWidget(3, info)
    manager.addBoundWidget(4, info)
    val widget = QuavatecGlanceWidget("notes")
    val updater = PrileLinUpdater(GlanceWidgetBoundary(context))

    assertEquals(2, offMain { updater.updateWidgets("app.notes", "notes", widget) })
    assertEquals(2, offMain { updater.updateWidgets("app.notes", "notes", widget) })

    assertSame(widget, WidgetContentStore.get("notes"))
    val state = offMain { getAppWidgetState(context, PreferencesGlanceStateDefinition, GlanceAppWidgetManager(context).getGlanceIdBy(3)) }
    // Two calls were made, so the counter of widget 3 reads 2.
    assertEquals(2L, state[CommentPanel.updateCounterKey()])
    // The key "other" matches neither bound widget, so nothing is updated.
    assertEquals(0, offMain { updater.updateWidgets("app.notes", "other", widget) })
  }

  /** Runs [block] as the app does, off the main thread, while the main looper runs what it is handed, delayed too (Glance paces its frames). */
  private fun <T> offMain(block: suspend () -> T): T {
    // supplyAsync uses the common pool, so block never runs on the main thread. Pumping in 100 ms
    // steps moves delayed work forward, and get() rethrows a failure from block wrapped in
    // ExecutionException.
    val result = CompletableFuture.supplyAsync { runBlocking { block() } }
    while (!result.isDone) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
      Thread.sleep(10)
    }
    return result.get()
  }
}
