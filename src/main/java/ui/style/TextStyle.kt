package ui.style

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import d4.d_2

/**
 * Text style
 */
data class TextStyle(
    val color: Color? = null,
    val fontSize: TextUnit = 17.sp,
    val fontWeight: d_2? = null,
    val fontFamily: String? = null,
    val alignment: TextAlign = TextAlign.START,
    val lineLimit: Int? = null,
    val lineSpacing: Dp = 0.dp,
    val decoration: TextDecoration = TextDecoration.NONE,
    val letterSpacing: Dp = 0.dp,
    val fontVariant: Set<Any> = emptySet()
) {
    /**
     * Non-null defaults are 17.sp, START alignment, zero spacing and NONE decoration; color,
     * weight, family and lineLimit stay null.
     */
    companion object {
        /** Canonical default text style. */
        val DEFAULT = TextStyle()
    }
}
