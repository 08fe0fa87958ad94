package server

import android.content.Context
import org.json.JSONObject

/**
 * The widget server's settings in the app's preferences "quavatec_widget_server": "auth_token",
 * "headers" (a JSON object of strings) and "server_url.<widgetId>".
 */
object NoteController {
    private fun prefs(context: Context) = context.getSharedPreferences("quavatec_widget_server", Context.MODE_PRIVATE)

    fun getAuthToken(context: Context): String? = prefs(context).getString("auth_token", null)

    fun getHeaders(context: Context): Map<String, String> {
        val json = JSONObject(prefs(context).getString("headers", null) ?: return emptyMap())
        return json.keys().asSequence().associateWith { json.getString(it) }
    }

    fun getServerUrl(context: Context, widgetId: String): String? = prefs(context).getString("server_url.$widgetId", null)
}
