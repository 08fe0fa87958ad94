/*
 * Sizes one dimension as fixed, Auto or Fill.
 */
package ui.style

import androidx.compose.ui.unit.Dp

/**
 * Layout size value
 */
sealed class LayoutSize {
    /**
     * JvmName stops the inline Dp type from mangling this getter's name.
     */
    data class Fixed(@get:JvmName("getValue") val value: Dp) : LayoutSize()
    object Auto : LayoutSize()
    object Fill : LayoutSize()
}
