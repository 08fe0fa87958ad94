/*
 * An x and y Dp pair, used for positions and shadow offsets.
 */
package ui.style

import androidx.compose.ui.unit.Dp

data class Offset(
    val x: Dp,
    val y: Dp
)
