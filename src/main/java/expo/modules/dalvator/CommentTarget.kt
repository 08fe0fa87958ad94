package expo.modules.dalvator

import android.content.Intent

/**
 * The note a comment is written to: handed from JS (expandDalvaTorOverlayForComment), carried to
 * the overlay service in the EXPAND_COMMENT intent, shown in the comment panel's title and written
 * into the comment outbox with its type as the source.
 */
data class CommentTarget(
    val noteId: String,
    val noteType: String,
    val noteName: String,
) {
    val source: String
        get() = noteType

    /** The note's name, or its id when the name is blank. */
    val displayTitle: String
        get() = noteName.ifBlank { noteId }

    fun writeToIntent(intent: Intent) {
        intent.putExtra(EXTRA_ID, noteId)
        intent.putExtra(EXTRA_TYPE, noteType)
        intent.putExtra(EXTRA_NAME, noteName)
    }

    companion object {
        private const val EXTRA_ID = "extra_comment_note_id"
        private const val EXTRA_TYPE = "extra_comment_note_type"
        private const val EXTRA_NAME = "extra_comment_note_name"

        /** Null when the trimmed id is empty. */
        fun from(noteId: String?, noteType: String?, noteName: String?): CommentTarget? {
            val id = noteId?.trim().orEmpty()
            if (id.isEmpty()) return null
            return CommentTarget(id, noteType?.trim().orEmpty(), noteName?.trim().orEmpty())
        }

        fun fromIntent(intent: Intent?): CommentTarget? = intent?.let {
            from(it.getStringExtra(EXTRA_ID), it.getStringExtra(EXTRA_TYPE), it.getStringExtra(EXTRA_NAME))
        }
    }
}
