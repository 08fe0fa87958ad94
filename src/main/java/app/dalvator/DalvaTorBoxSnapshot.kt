/*
 * Holds a list of box items together with the id of the selected box.
 */
package app.dalvator

data class BoxSnapshot(
    val boxes: List<DalvaTorBoxItem> = listOf(),
    val selectedBoxId: String = "",
)
