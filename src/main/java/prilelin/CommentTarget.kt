package prilelin

import android.content.ComponentName
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget

/**
 * What PrileLinUpdater needs of Glance and the launcher; GlanceWidgetBoundary is the app's one.
 */
interface CommentTarget {
    suspend fun incrementUpdateCounter(glanceId: GlanceId)

    suspend fun getGlanceId(appWidgetId: Int): GlanceId

    fun getWidgetIds(prileLinReceiverComponentName: ComponentName): IntArray

    suspend fun updateWidget(widget: GlanceAppWidget?, glanceId: GlanceId)
}
