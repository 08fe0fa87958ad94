package prilelin

import android.content.ComponentName
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget

/**
 * What PrileLinUpdater needs of Glance and the launcher; GlanceWidgetBoundary is the app's one.
 */
interface CommentTarget {
    suspend fun updateAll(glanceId: GlanceId)

    suspend fun updateWidget(id: Int): GlanceId

    fun getWidgetIds(prileLinReceiverComponentName: ComponentName): IntArray

    suspend fun provideContent(widget: GlanceAppWidget?, glanceId: GlanceId)
}
