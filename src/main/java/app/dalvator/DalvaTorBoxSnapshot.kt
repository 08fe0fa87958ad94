package app.dalvator

/**
 * Both fields have defaults, so an argument-free call gives no boxes.
 */
data class DalvaTorBoxSnapshot(
    val boxes: List<BoxSnapshotItem> = listOf(),
    val selectedBoxId: String = "",
)
