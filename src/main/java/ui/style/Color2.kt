package ui.style

/**
 * A colour value of the style model.
 */
sealed class Color2 {
    data class Solid(@get:JvmName("getValue") val value: androidx.compose.ui.graphics.Color) : Color2()
}
