package quavatec.widget

import android.content.Context
import androidx.compose.runtime.mutableIntStateOf

/**
 * Each widget's last payload JSON, kept in the app's preferences under the widget id.
 */
class WidgetStorage(context: Context) {
    private val prefs = context.getSharedPreferences("quavatec_widgets", Context.MODE_PRIVATE)

    /** Keeps [json] for [widgetId]; [etag], when given, is kept beside it. */
    fun save(widgetId: String, json: String, etag: String?) {
        prefs.edit().putString(widgetId, json).apply {
            if (etag != null) putString("$widgetId.etag", etag)
        }.apply()
        saves.intValue++
    }

    fun load(widgetId: String): String? = prefs.getString(widgetId, null)

    companion object {
        /** Bumped by each save; a placed widget's content reads it, so a save recomposes it. */
        val saves = mutableIntStateOf(0)
    }
}
