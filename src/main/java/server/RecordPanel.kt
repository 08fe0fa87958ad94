package server

/**
 * Called before each widget instance is updated; nothing needs preparing on this side.
 */
object RecordPanel {
    fun prepare() {}
}
