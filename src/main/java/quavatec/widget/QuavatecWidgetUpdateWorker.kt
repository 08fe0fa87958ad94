package quavatec.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import render.CommentPanel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import server.ClipStore
import server.CommentStore
import server.NoteController
import server.RecordPanel
import quavatec.serial.QuavatecSerializer

/**
 * QuavatecWidgetUpdateWorker
 *
 * A WorkManager CoroutineWorker that fetches fresh widget data from the
 * remote server, stores it and updates the widget instances on the home screen.
 *
 * **Input Data:**
 * - `widget_id` — The widget identifier (String, required)
 * - `server_url` — The remote server URL (String, required)
 *
 * **Retry Logic:**
 * - Return [Result.retry] on failure (WorkManager handles backoff)
 * - Once the run attempt count reaches 3, return [Result.failure] to stop retrying
 */
class QuavatecWidgetUpdateWorker(
  context: Context,
  params: WorkerParameters
) : CoroutineWorker(context, params) {

  companion object {
    private const val LOG_TAG = "QuavatecWidgetUpdateWorker"
  }

  /**
   * Executes the server update and returns the appropriate [Result]:
   *
   * @return [Result.success] — Update finished, or the payload could not be used
   * @return [Result.retry] — Transient failure, WorkManager will retry with backoff
   * @return [Result.failure] — Missing input data or permanent failure after max retries
   */
  override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
    val widgetId = inputData.getString("widget_id")
    val serverUrl = inputData.getString("server_url")

    if (widgetId == null || serverUrl == null) {
      Log.e(LOG_TAG, "Missing required input data: widgetId=$widgetId, serverUrl=$serverUrl")
      return@withContext Result.failure()
    }

    Log.d(LOG_TAG, "Starting server update for widget '$widgetId' from $serverUrl")

    // Fetch fresh data from the server and store it immediately.
    try {
      val url = ClipStore.buildUrl(serverUrl, widgetId, applicationContext)
      val connection = url.openConnection() as HttpURLConnection

      try {
        connection.requestMethod = "GET"
        // Both limits are in milliseconds: 15 seconds to connect and 15 seconds between reads.
        connection.connectTimeout = 15_000
        connection.readTimeout = 15_000
        connection.setRequestProperty("Accept", "application/json")
        connection.setRequestProperty(
          "User-Agent",
          "QuavatecWidget/2.2.0 (Android/${Build.VERSION.RELEASE})"
        )

        // Add auth header if configured
        val authToken = NoteController.getAuthToken(applicationContext)
        if (authToken != null) {
          connection.setRequestProperty("Authorization", "Bearer $authToken")
        }

        // Add custom headers
        val headers = NoteController.getHeaders(applicationContext)
        for ((key, value) in headers) {
          connection.setRequestProperty(key, value)
        }

        val responseCode = connection.responseCode
        // Any non-2xx status is retried without reading the response body.
        if (responseCode !in 200..299) {
          Log.e(
            LOG_TAG,
            "Server returned HTTP $responseCode for widget '$widgetId' " +
              "(attempt $runAttemptCount)"
          )
          // runAttemptCount starts at 0, so attempts 0 to 2 return retry and the fourth run (count
          // 3) gives up with failure.
          if (runAttemptCount >= 3) {
            Log.w(LOG_TAG, "Max retries (3) reached for widget '$widgetId', giving up")
            return@withContext Result.failure()
          }
          return@withContext Result.retry()
        }

        // Read response
        val reader = BufferedReader(InputStreamReader(connection.inputStream))
        val responseBody = reader.readText()
        reader.close()

        // An empty body is treated as transient and retried, unlike a body that fails to parse.
        if (responseBody.isEmpty()) {
          Log.e(
            LOG_TAG,
            "Empty response from server for widget '$widgetId' " +
              "(attempt $runAttemptCount)"
          )
          if (runAttemptCount >= 3) {
            Log.w(LOG_TAG, "Max retries (3) reached for widget '$widgetId', giving up")
            return@withContext Result.failure()
          }
          return@withContext Result.retry()
        }

        Log.d(LOG_TAG, "Received ${responseBody.length} bytes for widget '$widgetId'")

        // Store the JSON before checking for widget instances
        val storage = WidgetStorage(applicationContext)
        storage.save(widgetId, responseBody, null)

        // Parse once — reused below for the variants and widget updates
        val payload = try {
          QuavatecSerializer.decode(responseBody)
        } catch (e: Exception) {
          Log.e(LOG_TAG, "Failed to parse widget payload: ${e.message}", e)
          // A payload that cannot be parsed returns success, so WorkManager does not retry it; the
          // raw body was already saved above.
          return@withContext Result.success()
        }

        val variants = payload.variants
        if (variants.isNullOrEmpty()) {
          Log.w(LOG_TAG, "No variants in payload for widget '$widgetId'")
          return@withContext Result.success()
        }

        val shouldResetMap = CommentStore.syncVariants(applicationContext, widgetId)
        val updatedVariants = if (shouldResetMap) {
          CommentPanel.renderVariantsForWidget(applicationContext, payload, widgetId)
        } else {
          CommentPanel.renderVariants(applicationContext, payload)
        }

        // Check if any widget instances exist on the home screen
        val packageName = applicationContext.packageName
        // Derives the receiver from the widget id, e.g. package "com.app" and id "weather" give
        // "com.app.widget.QuavatecWidget_weatherReceiver".
        val receiverClassName = "${packageName}.widget.QuavatecWidget_${widgetId}Receiver"
        val componentName = ComponentName(packageName, receiverClassName)

        val appWidgetManager = AppWidgetManager.getInstance(applicationContext)
        val widgetIds = appWidgetManager.getAppWidgetIds(componentName)

        // Having no instances still ends in success, because the data is already stored.
        if (widgetIds.isEmpty()) {
          Log.w(LOG_TAG, "No widget instances found on home screen for '$widgetId'")
        } else if (updatedVariants.isNotEmpty()) {
          // Update each widget instance with the server-fetched data
          for (appWidgetId in widgetIds) {
            // Each instance has its own try, so one failing update does not skip the others or
            // turn the job into a retry.
            try {
              RecordPanel.prepare()
              val remoteViews = CommentPanel.toRemoteViews(updatedVariants)
              appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
              Log.d(LOG_TAG, "Updated widget instance $appWidgetId with server data")
            } catch (e: Exception) {
              Log.e(LOG_TAG, "Failed to update widget instance $appWidgetId: ${e.message}", e)
            }
          }
        }

        Log.d(LOG_TAG, "Server update completed successfully for widget '$widgetId'")
        Result.success()
      } finally {
        // Runs on every exit from the inner try, including the early returns; exceptions then
        // reach the outer catch after the disconnect.
        connection.disconnect()
      }
    } catch (e: Exception) {
      // Covers URL building, connection, reading, storage and rendering errors, and applies the
      // same three-retry limit as the HTTP and empty-body paths.
      Log.e(
        LOG_TAG,
        "Server update failed for widget '$widgetId' (attempt $runAttemptCount): ${e.message}",
        e
      )
      if (runAttemptCount >= 3) {
        Log.w(LOG_TAG, "Max retries (3) reached for widget '$widgetId', giving up")
        Result.failure()
      } else {
        Result.retry()
      }
    }
  }
}
