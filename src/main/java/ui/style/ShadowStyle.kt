package ui.style

import androidx.compose.ui.unit.Dp

/**
 * Shadow style
 */
data class ShadowStyle(
    val radius: Dp,
    val color: Color2,
    val opacity: Float,
    val offset: Offset
)
