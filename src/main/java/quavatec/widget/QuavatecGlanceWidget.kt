package quavatec.widget

import android.content.Context
import androidx.compose.runtime.currentComposer
import androidx.glance.GlanceId
import androidx.glance.LocalSize
import androidx.glance.currentState
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent
import app.render.ClipPanel
import app.render.RemoteViewsSingletons
import prilelin.CommentPanel
import quavatec.serial.QuavatecSerializer

/**
 * A home-screen widget showing the payload stored for [widgetId] at the widget's size, or "↻"
 * until one is stored.
 */
class QuavatecGlanceWidget(private val widgetId: String) : GlanceAppWidget() {
    override val sizeMode = SizeMode.Exact

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            // Read here, where a save or PrileLinUpdater's counter bump recomposes it.
            currentState(CommentPanel.updateCounterKey())
            WidgetStorage.saves.intValue
            val payload = WidgetStorage(context).load(widgetId)?.let { runCatching { QuavatecSerializer.decode(it) }.getOrNull() }
            val element = payload?.let { it.collapsed ?: it.expanded ?: it.variants?.get("content") ?: it.variants?.values?.firstOrNull() }
            if (element == null) {
                RemoteViewsSingletons.instance.renderLambda.invoke(currentComposer, 0)
            } else {
                ClipPanel(widgetId, payload.sharedElements, payload.sharedStyles, LocalSize.current, null).render(element)
            }
        }
    }
}
