package ui.style

import androidx.compose.ui.unit.Dp

/**
 * Shadow style
 */
data class ShadowStyle(
    val radius: Dp,
    val color: Color,
    val opacity: Float,
    val offset: Offset
)
