/*
 * Holds opacity, defaulting to 1f, and an optional transform defaulting to null.
 */
package ui.style

/**
 * Rendering style (opacity, transform)
 */
data class RenderingStyle(
    val opacity: Float = 1f,
    val transform: Transform? = null
) {
    companion object {
        val DEFAULT = RenderingStyle()
    }
}
