package server

import android.content.Context
import android.net.Uri
import java.net.URL

/**
 * The URL that a widget's payload is fetched from: the server URL with the widget id as the
 * "widgetId" query parameter.
 */
object ClipStore {
    fun buildUrl(serverUrl: String, widgetId: String, context: Context): URL =
        URL(Uri.parse(serverUrl).buildUpon().appendQueryParameter("widgetId", widgetId).build().toString())
}
