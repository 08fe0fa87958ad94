/*
 * Wraps the rendering of one payload node so that everything ChartRenderer draws beneath it can
 * read the view id, shared nodes, shared styles, size and colours given to this panel.
 */
package app.render

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.unit.DpSize
import app.chart.ChartRenderer
import quavatec.models.QuavatecNode

/**
 * Renders one element of a payload as Glance composables, with the payload's lists in
 * LocalRenderContext.
 */
class ClipPanel(
    private val viewId: String,
    private val sharedElements: List<QuavatecNode>?,
    private val sharedStyles: List<Any?>?,
    private val size: DpSize,
    private val colors: Map<String, Any?>?,
) {
    @Composable
    fun render(element: QuavatecNode) {
        // Each render call builds a fresh RenderState from the same constructor values, so every
        // node rendered through one panel sees identical context.
        CompositionLocalProvider(RenderContextLocals.getLocalRenderContext() provides RenderState(viewId, sharedElements, sharedStyles, size, colors)) {
            ChartRenderer.render(element)
        }
    }
}
