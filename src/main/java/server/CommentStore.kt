package server

import android.content.Context

/**
 * Whether a widget's variants are rendered for it alone: true on the widget's first sync, when no
 * rendered variants of it exist yet.
 */
object CommentStore {
    fun syncVariants(context: Context, widgetId: String): Boolean {
        val prefs = context.getSharedPreferences("quavatec_widget_server", Context.MODE_PRIVATE)
        val first = !prefs.getBoolean("synced.$widgetId", false)
        if (first) prefs.edit().putBoolean("synced.$widgetId", true).apply()
        return first
    }
}
