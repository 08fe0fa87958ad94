/*
 * Adapts Android's widget services to CommentTarget: it finds the installed widget ids for a
 * receiver component, maps each one to a Glance id, bumps a counter kept in that widget's Glance
 * state, and asks the widget to redraw. Both managers are built on first use and then reused.
 */
package prilelin

import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.state.updateAppWidgetState
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import androidx.glance.appwidget.GlanceAppWidgetManager

class GlanceWidgetBoundary(private val context: Context) : CommentTarget {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still build only one
     * manager per instance.
     */
    private val appWidgetManagerLazy = lazy { createAppWidgetManager() }
    private val glanceAppWidgetManagerLazy = lazy { createGlanceAppWidgetManager() }

    private fun createAppWidgetManager(): AppWidgetManager {
        return AppWidgetManager.getInstance(context)
    }

    private fun getAppWidgetManager(): AppWidgetManager {
        return appWidgetManagerLazy.value
    }

    private fun createGlanceAppWidgetManager(): GlanceAppWidgetManager {
        return GlanceAppWidgetManager(context)
    }

    private fun getGlanceAppWidgetManager(): GlanceAppWidgetManager {
        return glanceAppWidgetManagerLazy.value
    }

    override suspend fun incrementUpdateCounter(glanceId: GlanceId) {
        // Increments the stored update counter for this widget
        updateAppWidgetState(context, glanceId) { scope ->
            val counter = scope[CommentPanel.updateCounterKey()] ?: 0L
            // A widget with no stored counter starts from 0, so its first update stores 1.
            scope[CommentPanel.updateCounterKey()] = counter + 1L
        }
    }

    override suspend fun getGlanceId(appWidgetId: Int): GlanceId {
        return getGlanceAppWidgetManager().getGlanceIdBy(appWidgetId)
    }

    override fun getWidgetIds(prileLinReceiverComponentName: ComponentName): IntArray {
        return getAppWidgetManager().getAppWidgetIds(prileLinReceiverComponentName)
    }

    override suspend fun updateWidget(widget: GlanceAppWidget?, glanceId: GlanceId) {
        // The widget must not be null; a null one throws NullPointerException here.
        widget!!.update(context, glanceId)
    }
}
