package app.dalvator

/**
 * Runtime state of the floating overlay that DalvaTorStateHolder keeps and publishes to JS.
 */
data class UiState(
    val isClipping: Boolean = false,
    val isPanelExpanded: Boolean = false,
    val isRecording: Boolean = false,
    val isRunning: Boolean = false,
)
