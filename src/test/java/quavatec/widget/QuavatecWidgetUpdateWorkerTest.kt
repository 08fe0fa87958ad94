/*
 * Tests a worker that fetches a widget payload from a server, stores it and redraws the placed
 * Glance widgets, under Robolectric. A local HttpServer records each request's URI and three
 * headers, and answers with whatever status and body the test has set; the tests change these
 * between runs. run() builds the worker with its input and attempt count and calls doWork
 * directly. update() broadcasts an update for widget 7 and pumps the main looper until the widget
 * is redrawn. texts() collects every TextView string in view order.
 */
package quavatec.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import androidx.work.Configuration
import androidx.work.ListenableWorker.Result
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.workDataOf
import app.notes.widget.QuavatecWidget_notesReceiver
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class QuavatecWidgetUpdateWorkerTest {
  private val context: Context = RuntimeEnvironment.getApplication()
  private val requests = mutableListOf<Map<String, String?>>()
  private var status = 200
  private var body = ""
  /**
   * Port 0 lets the OS pick a free port; run's default server_url reads it back from
   * server.address.
   */
  private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    createContext("/") { exchange ->
      requests += mapOf(
        "uri" to exchange.requestURI.toString(),
        "Authorization" to exchange.requestHeaders.getFirst("Authorization"),
        "X-Team" to exchange.requestHeaders.getFirst("X-Team"),
        "Accept" to exchange.requestHeaders.getFirst("Accept"),
      )
      val bytes = body.toByteArray()
      // A length of -1 tells HttpServer there is no body, so an empty body sends no content;
      // otherwise the exact byte count is sent.
      exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
      exchange.responseBody.use { it.write(bytes) }
    }
    start()
  }

  @After
  fun stop() = server.stop(0)

  private fun run(attempt: Int = 0, input: Map<String, String> = mapOf("widget_id" to "notes", "server_url" to "http://127.0.0.1:${server.address.port}/w")): Result =
    runBlocking {
      TestListenableWorkerBuilder<QuavatecWidgetUpdateWorker>(context)
        .setInputData(workDataOf(*input.toList().toTypedArray()))
        .setRunAttemptCount(attempt)
        .build()
        .doWork()
    }

  private fun texts(v: View): List<String> = when (v) {
    is TextView -> listOf(v.text.toString())
    is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
  }

  /** Sends widget 7 an update broadcast and runs the main looper, where Glance's session runs, until the widget is redrawn. */
  private fun update(): List<String> {
    // Recreating views on each update gives every redraw a new View object, which is what the
    // identity check in the loop below relies on.
    val manager = shadowOf(AppWidgetManager.getInstance(context)).apply { alwaysRecreateViewsDuringUpdate = true }
    val before = manager.getViewFor(7)
    context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(ComponentName(context, QuavatecWidget_notesReceiver::class.java))
      .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(7)))
    // The loop ends on a new view or after 20 s. Each pass advances the main looper's clock by 100
    // ms, and the short real sleep lets threads off the main looper make progress.
    val deadline = System.currentTimeMillis() + 20_000
    while (manager.getViewFor(7) === before && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
      Thread.sleep(10)
    }
    return texts(manager.getViewFor(7))
  }

  @Test
  fun fetchesStoresAndUpdatesThePlacedWidgets() {
    WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    // The worker should send these stored values as "Authorization: Bearer t0k" and an "X-Team:
    // blue" header, as the request assertion below checks.
    context.getSharedPreferences("quavatec_widget_server", Context.MODE_PRIVATE).edit()
      .putString("auth_token", "t0k").putString("headers", """{"X-Team":"blue"}""").commit()
    val manager = shadowOf(AppWidgetManager.getInstance(context))
    manager.addBoundWidget(7, AppWidgetProviderInfo().apply { provider = ComponentName(context, QuavatecWidget_notesReceiver::class.java) })
    // Drawing the stored payload first ("Older") shows that the later texts come from the fetch
    // and not from the initial state.
    WidgetStorage(context).save("notes", """{"v":1,"collapsed":{"t":0,"c":"Older"}}""", null)
    assertEquals(listOf("Older"), update())
    body = """{"v":1,"variants":{"content":{"t":1,"c":[{"t":0,"c":"Fetched"},{"t":0,"c":"from server"}]}}}"""

    assertEquals(Result.success(), run())

    assertEquals(
      listOf(mapOf("uri" to "/w?widgetId=notes", "Authorization" to "Bearer t0k", "X-Team" to "blue", "Accept" to "application/json")),
      requests,
    )
    assertEquals(body, WidgetStorage(context).load("notes"))
    assertEquals(listOf("Fetched", "from server"), texts(manager.getViewFor(7)))
    // The next update shows the fetched payload too, not the one the widget's session began with.
    assertEquals(listOf("Fetched", "from server"), update())
  }

  @Test
  fun retriesOnFailuresUntilTheThirdAttemptAndFailsWithoutInput() {
    // Without server_url the worker fails at once, and no retry is asked for.
    assertEquals(Result.failure(), run(input = mapOf("widget_id" to "notes")))
    status = 503
    // A 503 response retries at attempt 2 but fails at attempt 3, so the cutoff lies between these
    // two counts.
    assertEquals(Result.retry(), run(attempt = 2))
    assertEquals(Result.failure(), run(attempt = 3))
    status = 200
    body = ""
    // A 200 response with an empty body is still treated as a failure to retry.
    assertEquals(Result.retry(), run())
    // A body without variants is stored and ends the work.
    body = """{"v":1}"""
    assertEquals(Result.success(), run())
    assertEquals(body, WidgetStorage(context).load("notes"))
  }
}
