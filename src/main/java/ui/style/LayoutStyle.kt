package ui.style

import O3.Q_2
import androidx.compose.ui.unit.Dp

/**
 * Layout style (size, padding, position, zIndex)
 */
data class LayoutStyle(
    val width: LayoutSize? = null,
    val height: LayoutSize? = null,
    val minWidth: Dp? = null,
    val maxWidth: Dp? = null,
    val minHeight: Dp? = null,
    val maxHeight: Dp? = null,
    val weight: Float? = null,
    val aspectRatio: Float? = null,
    val padding: EdgeInsets? = null,
    val position: Offset? = null,
    val zIndex: Float? = null,
    val visibility: Q_2? = null
) {
    companion object {
        /**
         * All fields are null, so an instance equal to DEFAULT sets no size, padding, position or
         * zIndex.
         */
        val DEFAULT = LayoutStyle()
    }
}
