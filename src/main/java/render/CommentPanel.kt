package render

import android.content.Context
import android.util.SizeF
import android.widget.RemoteViews
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.appwidget.GlanceRemoteViews
import app.render.ClipPanel
import quavatec.models.QuavatecPayload

/**
 * Renders a payload's variants as RemoteViews, one per size: a variant named "WxH" (in dp) at that
 * size, any other at 180x180.
 */
object CommentPanel {
    suspend fun renderVariants(context: Context, payload: QuavatecPayload): Map<SizeF, RemoteViews> =
        render(context, payload, "widget")

    suspend fun renderVariantsForWidget(context: Context, payload: QuavatecPayload, widgetId: String): Map<SizeF, RemoteViews> =
        render(context, payload, widgetId)

    private suspend fun render(context: Context, payload: QuavatecPayload, viewId: String): Map<SizeF, RemoteViews> =
        payload.variants.orEmpty().entries.associate { (name, element) ->
            val size = name.split('x').mapNotNull { it.toFloatOrNull() }.takeIf { it.size == 2 }
                ?.let { DpSize(it[0].dp, it[1].dp) } ?: DpSize(180.dp, 180.dp)
            val panel = ClipPanel(viewId, payload.sharedElements, payload.sharedStyles, size, null)
            val views = GlanceRemoteViews().compose(context, size) { panel.render(element) }.remoteViews
            SizeF(size.width.value, size.height.value) to views
        }

    /** One RemoteViews for all sizes: the launcher picks the variant that fits. */
    fun toRemoteViews(variants: Map<SizeF, RemoteViews>): RemoteViews =
        variants.values.singleOrNull() ?: RemoteViews(variants)
}
