/*
 * Bundles text appearance settings in one immutable value; most fields have concrete defaults
 * (17.sp size, START alignment, NONE decoration, zero spacing, empty fontVariant), while color,
 * weight, family and lineLimit stay null, and JvmName keeps the inline TextUnit and Dp getters
 * unmangled.
 */
package ui.style

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.text.FontWeight

/**
 * Text style
 */
data class TextStyle(
    val color: Color2? = null,
    @get:JvmName("getFontSize") val fontSize: TextUnit = 17.sp,
    val fontWeight: FontWeight? = null,
    val fontFamily: String? = null,
    val alignment: TextAlign = TextAlign.START,
    val lineLimit: Int? = null,
    @get:JvmName("getLineSpacing") val lineSpacing: Dp = 0.dp,
    val decoration: TextDecoration = TextDecoration.NONE,
    @get:JvmName("getLetterSpacing") val letterSpacing: Dp = 0.dp,
    val fontVariant: Set<Any> = emptySet()
) {
    companion object {
        /** Canonical default text style. */
        val DEFAULT = TextStyle()
    }
}
