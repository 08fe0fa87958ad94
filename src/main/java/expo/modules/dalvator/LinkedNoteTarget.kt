package expo.modules.dalvator

import android.content.Intent
import org.json.JSONObject

/**
 * The note a quick note is linked to: handed from JS (expandDalvaTorOverlayForLinkedNote), carried
 * to the overlay service in the EXPAND intent, shown in the editor's status line and written into
 * the note outbox under "linkedNote".
 */
data class LinkedNoteTarget(
    val linkedNoteId: String,
    val noteType: String,
    val noteName: String,
) {
    /** The note's name, or its id when the name is blank. */
    val displayTitle: String
        get() = noteName.ifBlank { linkedNoteId }

    fun writeToIntent(intent: Intent) {
        intent.putExtra(EXTRA_ID, linkedNoteId)
        intent.putExtra(EXTRA_TYPE, noteType)
        intent.putExtra(EXTRA_NAME, noteName)
    }

    fun toJson(): JSONObject = JSONObject()
        .put("linkedNoteId", linkedNoteId)
        .put("noteType", noteType)
        .put("noteName", noteName)

    companion object {
        private const val EXTRA_ID = "extra_linked_note_id"
        private const val EXTRA_TYPE = "extra_linked_note_type"
        private const val EXTRA_NAME = "extra_linked_note_name"

        /** Null when the trimmed id is empty. */
        @JvmStatic
        fun from(linkedNoteId: String?, noteType: String?, noteName: String?): LinkedNoteTarget? {
            val id = linkedNoteId?.trim().orEmpty()
            if (id.isEmpty()) return null
            return LinkedNoteTarget(id, noteType?.trim().orEmpty(), noteName?.trim().orEmpty())
        }

        /** Null when the intent carries no linked note (a plain EXPAND). */
        @JvmStatic
        fun fromIntent(intent: Intent?): LinkedNoteTarget? = intent?.let {
            from(it.getStringExtra(EXTRA_ID), it.getStringExtra(EXTRA_TYPE), it.getStringExtra(EXTRA_NAME))
        }
    }
}
