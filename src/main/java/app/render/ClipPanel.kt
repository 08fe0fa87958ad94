package app.render

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.ui.unit.DpSize
import app.chart.ChartRenderer
import quavatec.models.QuavatecNode

/**
 * Renders one element of a payload as Glance composables, with the payload's lists in
 * LocalRenderContext.
 */
class ClipPanel(
    private val viewId: String,
    private val actions: List<QuavatecNode>?,
    private val items: List<Any?>?,
    private val size: DpSize,
    private val colors: Map<String, Any?>?,
) {
    @Composable
    fun render(element: QuavatecNode) {
        @Suppress("UNCHECKED_CAST")
        val local = RenderContextLocals.getLocalRenderContext() as ProvidableCompositionLocal<RenderState>
        CompositionLocalProvider(local provides RenderState(viewId, actions, items, size, colors)) {
            ChartRenderer.render(element)
        }
    }
}
