/*
 * Holds an element's decoration settings as one immutable value, where each field defaults to
 * null, or false for clipping.
 */
package ui.style

import androidx.compose.ui.unit.Dp

/**
 * Decoration style (background, border, shadow, glass)
 */
data class DecorationStyle(
    val backgroundColor: Color2? = null,
    val backgroundImage: Image? = null,
    val cornerRadius: Dp? = null,
    val clipToOutline: Boolean = false,
    val border: Border? = null,
    val shadow: ShadowStyle? = null,
    val overflow: Overflow? = null,
    val glassEffect: GlassEffect? = null
) {
    companion object {
        /**
         * Equality is structural, so any instance left at all defaults equals this one.
         */
        val DEFAULT = DecorationStyle()
    }
}
