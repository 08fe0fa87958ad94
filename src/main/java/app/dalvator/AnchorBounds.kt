package app.dalvator

/**
 * Rectangle a popup is placed against (the caret line or the box-picker button), in the
 * coordinates of the frame that hosts the popup. PopupPlacer centres on startX..endX.
 */
data class AnchorBounds(
    val startX: Int,
    val endX: Int,
    val top: Int,
    val bottom: Int,
)
