/*
 * Text alignment and decoration options of the style model.
 */
package ui.style

enum class TextAlign { START, CENTER, END }

enum class TextDecoration { NONE, UNDERLINE, LINE_THROUGH, UNDERLINE_LINE_THROUGH }
