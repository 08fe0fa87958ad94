/*
 * Robolectric tests for DalvaTorEditorActions, which edit the text of the EditText that a supplier
 * returns, around its selection. The markdown actions insert bold markers, checkboxes, list items
 * and tags, and move the caret. Paste replaces the selection with the clipboard text and calls the
 * refresh callback, or shows a toast when the clip is empty.
 */
package app.dalvator

import android.content.ClipData
import android.content.ClipboardManager
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DalvaTorEditorActionsTest {
  private val context = RuntimeEnvironment.getApplication()
  private val clipboard = context.getSystemService(ClipboardManager::class.java)!!
  private val editor = EditText(context)
  private var refreshes = 0
  /**
   * Only the editor supplier and the callback that counts refreshes matter here; the other
   * callbacks do nothing.
   */
  private val actions = DalvaTorEditorActions(context, clipboard, { editor }, { _: Boolean -> }, { refreshes++ }, {})

  /**
   * Sets the text and selection, runs the action, and returns the resulting text with "|" at the
   * caret, for example "ab **|cd**".
   */
  private fun edit(text: String, start: Int, end: Int = start, action: () -> Unit): String {
    editor.setText(text)
    editor.setSelection(start, end)
    action()
    val t = editor.text.toString()
    return t.substring(0, editor.selectionStart) + "|" + t.substring(editor.selectionStart)
  }

  @Test
  fun markdownActionsEditTheTextAroundTheCaret() {
    // The selected "cd" is wrapped in ** with the caret right after the opening marker, and an
    // empty selection gets an empty pair.
    assertEquals("ab **|cd**", edit("ab cd", 3, 5, actions::wrapSelectionBold))
    assertEquals("ab**|**", edit("ab", 2, 2, actions::wrapSelectionBold))
    // A checkbox starts a new line at the selection start and moves the selected "bc" after "- [ ]
    // ". At offset 0 no newline is added before it.
    assertEquals("a\n- [ ] bc|", edit("abc", 1, 3, actions::insertCheckbox))
    assertEquals("- [ ] |x", edit("x", 0, 0, actions::insertCheckbox))
    assertEquals("x\n- |", edit("x", 1, 1, actions::insertListItem))
    assertEquals("hello #|", edit("hello", 5, 5, actions::insertTag))
    // A tag replaces the selected "b" with "#", with the caret after it, and a space is added
    // first when the caret follows a word.
    assertEquals("a #|", edit("a b", 2, 3, actions::insertTag))
  }

  @Test
  fun pasteReplacesTheSelectionOrSaysTheClipboardIsEmpty() {
    clipboard.setPrimaryClip(ClipData.newPlainText("", "#tag"))
    // Pasting replaces the selected "b" with "#tag" and triggers exactly one refresh.
    assertEquals("a#tag|c", edit("abc", 1, 2, actions::pasteFromClipboard))
    assertEquals(1, refreshes)

    clipboard.setPrimaryClip(ClipData.newPlainText("", ""))
    assertEquals("abc|", edit("abc", 3, 3, actions::pasteFromClipboard))
    // An empty clip leaves the text and caret unchanged and shows the empty-clipboard toast
    // instead.
    assertEquals("剪贴板没有可粘贴内容", ShadowToast.getTextOfLatestToast())
  }
}
