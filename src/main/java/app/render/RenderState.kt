package app.render

import androidx.compose.ui.unit.DpSize
import quavatec.models.QuavatecNode

/**
 * What the renderer's composables read from LocalRenderContext: the payload's referenced nodes
 * ("e", read by {"$r": index} and by Ref content), its shared styles ("s", read by a "style" prop
 * holding an index), the caller's colours, and the size rendered at.
 */
data class RenderState(
    val viewId: String,
    val sharedElements: List<QuavatecNode>?,
    val sharedStyles: List<Any?>?,
    val size: DpSize,
    val colors: Map<String, Any?>?,
)
