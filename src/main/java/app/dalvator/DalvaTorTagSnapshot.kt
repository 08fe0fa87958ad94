/*
 * Holds a versioned list of tag strings plus an updatedAt string.
 */
package app.dalvator

data class TagSnapshot(
    val version: Int = 1,
    val updatedAt: String = "",
    val tags: List<String> = listOf(),
)
