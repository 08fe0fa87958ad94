package prilelin

import Tm.b_2
import O3.y_2
import V3.a_2
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import androidx.glance.appwidget.g_2

/**
 * Both platform handles are created on first use and then reused for every later call on this
 * instance.
 */
class GlanceWidgetBoundary(private val context: Context) : CommentTarget {
    private val appWidgetManagerLazy = lazy { createAppWidgetManager() }
    private val glanceWidgetLazy = lazy { createGlanceAppWidget() }

    private fun createAppWidgetManager(): AppWidgetManager {
        return AppWidgetManager.getInstance(context)
    }

    private fun getAppWidgetManager(): AppWidgetManager {
        return appWidgetManagerLazy.value
    }

    private fun createGlanceAppWidget(): g_2 {
        return g_2(context)
    }

    private fun getGlanceAppWidget(): g_2 {
        return glanceWidgetLazy.value
    }

    override suspend fun updateAll(glanceId: y_2) {
        // Increments the stored update counter for this widget
        a_2.a(context, glanceId) { scope ->
            val counter = scope.b(CommentPanel.updateCounterKey()) as Long? ?: 0L
            scope.j(CommentPanel.updateCounterKey(), counter + 1L)
        }
    }

    override suspend fun updateWidget(id: Int): y_2 {
        return getGlanceAppWidget().j(id)
    }

    /**
     * The result can be empty when no widget of this receiver is placed; callers then iterate
     * nothing.
     */
    override fun getWidgetIds(prileLinReceiverComponentName: ComponentName): IntArray {
        return getAppWidgetManager().getAppWidgetIds(prileLinReceiverComponentName)
    }

    override suspend fun provideContent(widget: b_2?, glanceId: y_2) {
        throw NullPointerException()
    }
}
