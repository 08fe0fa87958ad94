package quavatec.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestListenableWorkerBuilder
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

@RunWith(RobolectricTestRunner::class)
class QuavatecWidgetUpdateWorkerTest {
  private val context: Context = RuntimeEnvironment.getApplication()
  private val requests = mutableListOf<Map<String, String?>>()
  private var status = 200
  private var body = ""
  private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    createContext("/") { exchange ->
      requests += mapOf(
        "uri" to exchange.requestURI.toString(),
        "Authorization" to exchange.requestHeaders.getFirst("Authorization"),
        "X-Team" to exchange.requestHeaders.getFirst("X-Team"),
        "Accept" to exchange.requestHeaders.getFirst("Accept"),
      )
      val bytes = body.toByteArray()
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

  @Test
  fun fetchesStoresAndUpdatesThePlacedWidgets() {
    context.getSharedPreferences("quavatec_widget_server", Context.MODE_PRIVATE).edit()
      .putString("auth_token", "t0k").putString("headers", """{"X-Team":"blue"}""").commit()
    val manager = shadowOf(AppWidgetManager.getInstance(context))
    manager.bindAppWidgetId(7, ComponentName(context, QuavatecWidget_notesReceiver::class.java))
    body = """{"v":1,"variants":{"content":{"t":1,"c":[{"t":0,"c":"Fetched"},{"t":0,"c":"from server"}]}}}"""

    assertEquals(Result.success(), run())

    assertEquals(
      listOf(mapOf("uri" to "/w?widgetId=notes", "Authorization" to "Bearer t0k", "X-Team" to "blue", "Accept" to "application/json")),
      requests,
    )
    assertEquals(body, WidgetStorage(context).load("notes"))
    assertEquals(listOf("Fetched", "from server"), texts(manager.getViewFor(7)))
  }

  @Test
  fun retriesOnFailuresUntilTheThirdAttemptAndFailsWithoutInput() {
    assertEquals(Result.failure(), run(input = mapOf("widget_id" to "notes")))
    status = 503
    assertEquals(Result.retry(), run(attempt = 2))
    assertEquals(Result.failure(), run(attempt = 3))
    status = 200
    body = ""
    assertEquals(Result.retry(), run())
    // A body without variants is stored and ends the work.
    body = """{"v":1}"""
    assertEquals(Result.success(), run())
    assertEquals(body, WidgetStorage(context).load("notes"))
  }
}
