/*
 * Applies markdown-style edits to an editor fetched from a provider: bold wrapping, checkbox and
 * list markers, clipboard paste and tag insertion. Each action fetches the current EditText and
 * returns quietly if there is none. It then clamps the selection to ordered, non-negative bounds,
 * changes the text and places the caret. Last it requests focus and calls onKeyboardRequested.
 * Paste and tag insertion also wrap their edit in setSuppressTagSuggestionRefresh(true) and
 * (false), and then call refreshTagSuggestionUi once.
 */
package app.dalvator;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.widget.EditText;
import android.widget.Toast;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

import kotlin.text.CharsKt;

import kotlin.text.StringsKt;

public final class DalvaTorEditorActions {

    private final Context context;
    private final ClipboardManager clipboardManager;
    /**
     * Called again at the start of every action, so each action works on whatever editor is
     * current. A null result makes the action do nothing.
     */
    private final Function0<? extends EditText> editorProvider;
    /**
     * Given true just before and false just after the text change in pasteFromClipboard and
     * insertTag.
     */
    private final Function1<? super Boolean, Unit> setSuppressTagSuggestionRefresh;
    private final Function0<Unit> refreshTagSuggestionUi;
    private final Function0<Unit> onKeyboardRequested;

    public DalvaTorEditorActions(Context context, ClipboardManager clipboardManager, Function0<? extends EditText> editorProvider, Function1<? super Boolean, Unit> setSuppressTagSuggestionRefresh, Function0<Unit> refreshTagSuggestionUi, Function0<Unit> onKeyboardRequested) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(clipboardManager, "clipboardManager");
        Intrinsics.checkNotNullParameter(editorProvider, "editorProvider");
        Intrinsics.checkNotNullParameter(setSuppressTagSuggestionRefresh, "setSuppressTagSuggestionRefresh");
        Intrinsics.checkNotNullParameter(refreshTagSuggestionUi, "refreshTagSuggestionUi");
        Intrinsics.checkNotNullParameter(onKeyboardRequested, "onKeyboardRequested");
        this.context = context;
        this.clipboardManager = clipboardManager;
        this.editorProvider = editorProvider;
        this.setSuppressTagSuggestionRefresh = setSuppressTagSuggestionRefresh;
        this.refreshTagSuggestionUi = refreshTagSuggestionUi;
        this.onKeyboardRequested = onKeyboardRequested;
    }

    /**
     * With a selection, surrounds it with ** and keeps the same characters selected. Without one,
     * inserts **** and puts the caret between the pairs. Example: "ab cd" with "cd" selected
     * (3..5) becomes "ab **cd**" with selection 5..7.
     */
    public final void wrapSelectionBold() {
        EditText editText = this.editorProvider.invoke();
        if (editText == null) {
            return;
        }
        Editable editable = editText.getText();
        String text = editable != null ? editable.toString() : null;
        if (text == null) {
            text = "";
        }
        // A negative start, such as -1 when there is no selection, becomes 0. The end is forced to
        // be at least the start, so a reversed selection is treated as a caret at start.
        int start = RangesKt.coerceAtLeast(editText.getSelectionStart(), 0);
        int end = RangesKt.coerceAtLeast(editText.getSelectionEnd(), start);
        if (end > start) {
            String selectedText = text.substring(start, end);
            Intrinsics.checkNotNullExpressionValue(selectedText, "substring(...)");
            String textBefore = text.substring(0, start);
            Intrinsics.checkNotNullExpressionValue(textBefore, "substring(...)");
            String textAfter = text.substring(end);
            Intrinsics.checkNotNullExpressionValue(textAfter, "substring(...)");
            // setText replaces the whole content rather than editing in place, so the caret must
            // be set again afterwards.
            editText.setText(textBefore + "**" + selectedText + "**" + textAfter);
            // The length filter may have cut the text, so the selection stays within what it kept.
            editText.setSelection(RangesKt.coerceAtMost(start + 2, editText.length()), RangesKt.coerceAtMost(end + 2, editText.length()));
        } else {
            String textBefore = text.substring(0, start);
            Intrinsics.checkNotNullExpressionValue(textBefore, "substring(...)");
            String textAfter = text.substring(start);
            Intrinsics.checkNotNullExpressionValue(textAfter, "substring(...)");
            // Example with no selection: caret at 2 in "ab" gives "ab****", and the caret moves to
            // 4, between the two pairs.
            editText.setText(textBefore + "****" + textAfter);
            editText.setSelection(RangesKt.coerceAtMost(start + 2, editText.length()));
        }
        // Focus is taken before onKeyboardRequested is called; every action ends in this order.
        editText.requestFocus();
        this.onKeyboardRequested.invoke();
    }

    /**
     * Replaces the selection with "- [ ] " followed by the selected text, so the selected words
     * become the item's label. Example: "buy milk" with the caret at 8 becomes "buy milk\n- [ ] "
     * with the caret at 15.
     */
    public final void insertCheckbox() {
        String prefix;
        EditText editText = this.editorProvider.invoke();
        if (editText == null) {
            return;
        }
        Editable editable = editText.getText();
        String currentText = editable != null ? editable.toString() : null;
        if (currentText == null) {
            currentText = "";
        }
        int selectionStart = RangesKt.coerceAtLeast(editText.getSelectionStart(), 0);
        int selectionEnd = RangesKt.coerceAtLeast(editText.getSelectionEnd(), selectionStart);
        String selectedText = "";
        if (selectionEnd > selectionStart) {
            selectedText = currentText.substring(selectionStart, selectionEnd);
            Intrinsics.checkNotNullExpressionValue(selectedText, "substring(...)");
        }
        // A newline is prepended when the character before the caret is not one, or cannot be
        // read, so the marker starts its own line. At position 0 nothing is prepended.
        if (selectionStart > 0) {
            Character lastChar = StringsKt.getOrNull(currentText, selectionStart - 1);
            prefix = (lastChar == null || lastChar.charValue() != '\n') ? "\n" : "";
        } else {
            prefix = "";
        }
        String inserted = prefix + "- [ ] " + selectedText;
        String prefixText = currentText.substring(0, selectionStart);
        Intrinsics.checkNotNullExpressionValue(prefixText, "substring(...)");
        String suffixText = currentText.substring(selectionEnd);
        Intrinsics.checkNotNullExpressionValue(suffixText, "substring(...)");
        String next = prefixText + inserted + suffixText;
        editText.setText(next);
        // The caret goes after the inserted text; coerceAtMost keeps it within the text that the
        // length filter kept.
        editText.setSelection(RangesKt.coerceAtMost(selectionStart + inserted.length(), editText.length()));
        editText.requestFocus();
        this.onKeyboardRequested.invoke();
    }

    /**
     * Inserts "- " at the caret, on a new line if needed. Unlike insertCheckbox, it ignores the
     * selection end, so selected text stays and the marker goes before it. Example: "a" with the
     * caret at 1 becomes "a\n- " with the caret at 4.
     */
    public final void insertListItem() {
        String prefix;
        EditText editText = this.editorProvider.invoke();
        if (editText == null) {
            return;
        }
        Editable editable = editText.getText();
        String currentText = editable != null ? editable.toString() : null;
        if (currentText == null) {
            currentText = "";
        }
        int selectionStart = RangesKt.coerceAtLeast(editText.getSelectionStart(), 0);
        if (selectionStart > 0) {
            Character lastChar = StringsKt.getOrNull(currentText, selectionStart - 1);
            prefix = (lastChar == null || lastChar.charValue() != '\n') ? "\n" : "";
        } else {
            prefix = "";
        }
        String inserted = prefix + "- ";
        String prefixText = currentText.substring(0, selectionStart);
        Intrinsics.checkNotNullExpressionValue(prefixText, "substring(...)");
        String suffixText = currentText.substring(selectionStart);
        Intrinsics.checkNotNullExpressionValue(suffixText, "substring(...)");
        String next = prefixText + inserted + suffixText;
        editText.setText(next);
        editText.setSelection(RangesKt.coerceAtMost(selectionStart + inserted.length(), editText.length()));
        editText.requestFocus();
        this.onKeyboardRequested.invoke();
    }

    /**
     * Pastes only the first clip item over the selection. It uses Editable.replace, which edits in
     * place, whereas the other actions replace the whole text.
     */
    public final void pasteFromClipboard() {
        EditText editText = this.editorProvider.invoke();
        if (editText == null) {
            return;
        }
        ClipData clipData = this.clipboardManager.getPrimaryClip();
        // A missing or empty clip shows a short toast and leaves the editor unchanged. The same
        // toast appears when the first item gives no text.
        if (clipData == null || clipData.getItemCount() <= 0) {
            Toast.makeText(this.context, "\u526a\u8d34\u677f\u6ca1\u6709\u53ef\u7c98\u8d34\u5185\u5bb9", Toast.LENGTH_SHORT).show();
            return;
        }
        ClipData.Item item = clipData.getItemAt(0);
        // coerceToText also turns non-text items, such as a URI, into text.
        CharSequence pasteTextSequence = item != null ? item.coerceToText(this.context) : null;
        String pasteText = pasteTextSequence != null ? pasteTextSequence.toString() : null;
        if (pasteText == null) {
            pasteText = "";
        }
        if (pasteText.length() == 0) {
            Toast.makeText(this.context, "\u526a\u8d34\u677f\u6ca1\u6709\u53ef\u7c98\u8d34\u5185\u5bb9", Toast.LENGTH_SHORT).show();
            return;
        }
        Editable editable = editText.getText();
        // A null Editable ends the action silently, after the clipboard checks have passed.
        if (editable == null) {
            return;
        }
        int start = RangesKt.coerceAtLeast(editText.getSelectionStart(), 0);
        int end = RangesKt.coerceAtLeast(editText.getSelectionEnd(), start);
        // Suppression covers only replace and setSelection. Focus, the keyboard request and the
        // single refresh come after suppression is switched off.
        this.setSuppressTagSuggestionRefresh.invoke(Boolean.TRUE);
        editable.replace(start, end, pasteText);
        // The caret goes to the end of the pasted text; for example, pasting "xyz" at 4 puts it at
        // 7. The value is clamped to the Editable's length in case a filter shortened the paste.
        editText.setSelection(RangesKt.coerceAtMost(start + pasteText.length(), editable.length()));
        this.setSuppressTagSuggestionRefresh.invoke(Boolean.FALSE);
        editText.requestFocus();
        this.onKeyboardRequested.invoke();
        this.refreshTagSuggestionUi.invoke();
    }

    /**
     * Replaces the selection with "#", or with " #" when the character before is not whitespace,
     * so the tag starts a new word. Example: "note" with the caret at 4 becomes "note #" with the
     * caret at 6.
     */
    public final void insertTag() {
        String snippet;
        EditText editText = this.editorProvider.invoke();
        if (editText == null) {
            return;
        }
        Editable editable = editText.getText();
        String currentText = editable != null ? editable.toString() : null;
        if (currentText == null) {
            currentText = "";
        }
        int start = RangesKt.coerceAtLeast(editText.getSelectionStart(), 0);
        int end = RangesKt.coerceAtLeast(editText.getSelectionEnd(), start);
        if (start > 0) {
            Character previous = StringsKt.getOrNull(currentText, start - 1);
            snippet = (previous == null || CharsKt.isWhitespace(previous.charValue())) ? "#" : " #";
        } else {
            snippet = "#";
        }
        String prefix = currentText.substring(0, start);
        Intrinsics.checkNotNullExpressionValue(prefix, "substring(...)");
        String suffix = currentText.substring(end);
        Intrinsics.checkNotNullExpressionValue(suffix, "substring(...)");
        String next = prefix + snippet + suffix;
        this.setSuppressTagSuggestionRefresh.invoke(Boolean.TRUE);
        // setText runs while suppression is on, and the whole text is replaced, as in the bold and
        // list actions.
        editText.setText(next);
        editText.setSelection(RangesKt.coerceAtMost(start + snippet.length(), editText.length()));
        this.setSuppressTagSuggestionRefresh.invoke(Boolean.FALSE);
        editText.requestFocus();
        this.onKeyboardRequested.invoke();
        this.refreshTagSuggestionUi.invoke();
    }
}
