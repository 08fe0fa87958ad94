package ui.style

import androidx.compose.ui.unit.Dp

/**
 * The composite style of an element: layout, decoration, rendering and text.
 */
data class ClipPanel(
    val layout: LayoutStyle = LayoutStyle.DEFAULT,
    val decoration: DecorationStyle = DecorationStyle.DEFAULT,
    val rendering: RenderingStyle = RenderingStyle.DEFAULT,
    val text: TextStyle = TextStyle.DEFAULT
)

data class Border(val width: Dp, val color: Color2)

enum class Overflow { VISIBLE, HIDDEN }

data class GlassEffect(val style: String)

data class Transform(val rotate: Float = 0f, val scale: Float = 1f)
