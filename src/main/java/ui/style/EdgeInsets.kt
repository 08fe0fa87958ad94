package ui.style

import androidx.compose.ui.unit.Dp

/**
 * Edge insets value
 */
data class EdgeInsets(
    val top: Dp,
    val leading: Dp,
    val bottom: Dp,
    val trailing: Dp
)
