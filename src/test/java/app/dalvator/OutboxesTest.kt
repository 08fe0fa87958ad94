/*
 * Robolectric tests for three file outboxes: notes, comments and clip links. Each one writes an
 * item as a "queued-" file, and its take call claims due files oldest first by renaming them to
 * "processing-". A claimed file is handed out again only once 120 s have passed since its last
 * modification. The note and comment outboxes write JSON with trimmed fields, and the clip outbox
 * writes the URL as plain text.
 */
package app.dalvator

import android.content.Intent
import expo.modules.dalvator.LinkedNoteTarget
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OutboxesTest {
  private val context = RuntimeEnvironment.getApplication()

  /** Queued files are claimed oldest first; a claimed file comes back only 120 s after its claim. */
  private fun assertQueueHandsOut(files: List<File>, take: () -> List<File>) {
    // Backdating the later-written file makes it the oldest, which shows that claim order follows
    // modification time and not write order.
    files[0].setLastModified(System.currentTimeMillis() - 200_000)
    val claimed = take()
    // Claiming renames "queued-<rest>" to "processing-" plus one more dash-separated segment
    // before <rest>, so the original names can be compared.
    assertEquals(files.map { it.name.removePrefix("queued-") }, claimed.map { it.name.substringAfter('-').substringAfter('-') })
    // Claimed files stay on disk under their new prefix.
    assertTrue(claimed.all { it.name.startsWith("processing-") && it.exists() })
    // Files claimed moments ago are not due, so an immediate second take returns nothing.
    assertEquals(emptyList<File>(), take())

    // A claim backdated by 120 s becomes due again, and only that file is returned.
    claimed[1].setLastModified(System.currentTimeMillis() - 120_000)
    assertEquals(listOf(claimed[1]), take())
    assertEquals(emptyList<File>(), take())
  }

  @Test
  fun noteOutboxWritesTheNoteWithItsLinkedNoteAndHandsItOut() {
    val outbox = DalvaTorOutbox.INSTANCE
    assertFalse(outbox.hasPendingFiles(context))
    // The link travels from JS through the service's intent to the editor, then into the note.
    val intent = Intent().also { LinkedNoteTarget.from(" n1 ", "doc", "")!!.writeToIntent(it) }
    // The link survives a round trip through an Intent, and the id " n1 " comes back trimmed as
    // the display title.
    val link = LinkedNoteTarget.fromIntent(intent)!!
    assertEquals("n1", link.displayTitle)

    // The box id " box7 " is stored trimmed as "box7".
    val first = outbox.enqueue(context, "hello", " box7 ", link)
    val second = outbox.enqueue(context, "plain", "", null)
    val json = JSONObject(first.readText())
    assertEquals("hello", json.getString("text"))
    assertEquals("box7", json.getString("boxId"))
    assertEquals("n1", json.getJSONObject("linkedNote").getString("linkedNoteId"))
    // A note without a link has no linkedNote key at all.
    assertFalse(JSONObject(second.readText()).has("linkedNote"))
    assertTrue(outbox.hasPendingFiles(context))

    assertQueueHandsOut(listOf(second, first)) { outbox.listPendingFiles(context) }
  }

  @Test
  fun commentOutboxChecksTheRequiredFieldsAndHandsOutDueFiles() {
    val outbox = DalvaTorCommentOutbox.INSTANCE
    // A note id or content that is blank after trimming is refused with its own code, and nothing
    // is queued.
    assertEquals("COMMENT_NOTE_ID_REQUIRED", runCatching { outbox.enqueue(context, " ", "text", "") }.exceptionOrNull()?.message)
    assertEquals("COMMENT_CONTENT_REQUIRED", runCatching { outbox.enqueue(context, "n1", "  ", "") }.exceptionOrNull()?.message)
    assertFalse(outbox.hasPendingFiles(context))

    val first = outbox.enqueue(context, " n1 ", " nice ", "s".repeat(60))
    val second = outbox.enqueue(context, "n2", "again", "doc")
    val json = JSONObject(first.readText())
    // The id and content are trimmed, and a 60-character source is cut to 48.
    assertEquals(listOf("n1", "nice", "s".repeat(48)), listOf("noteId", "content", "source").map(json::getString))

    assertQueueHandsOut(listOf(second, first)) { outbox.collectDuePending(context) }
    // Claimed files still count as pending, so hasPendingFiles stays true after everything has
    // been handed out.
    assertTrue(outbox.hasPendingFiles(context))
  }

  @Test
  fun clipOutboxQueuesTheLinkAsTextAndHandsItOut() {
    val outbox = ClipOutbox.INSTANCE
    assertFalse(outbox.hasPending(context))
    val first = outbox.enqueue(context, "https://example.org/a")
    val second = outbox.enqueue(context, "https://example.org/b")
    // Clip files end in .txt and hold only the URL.
    assertTrue(first.name.endsWith(".txt"))
    assertEquals("https://example.org/a", first.readText())

    assertQueueHandsOut(listOf(second, first)) { outbox.takePending(context) }
    assertTrue(outbox.hasPending(context))
  }
}
