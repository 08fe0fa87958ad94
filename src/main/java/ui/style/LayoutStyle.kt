/*
 * Collects an element's optional layout settings as one immutable value; null means unset, and
 * width and height choose fixed, Auto or Fill sizing through LayoutSize.
 */
package ui.style

import androidx.glance.Visibility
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
    val visibility: Visibility? = null
) {
    companion object {
        /**
         * Every field here is null.
         */
        val DEFAULT = LayoutStyle()
    }
}
