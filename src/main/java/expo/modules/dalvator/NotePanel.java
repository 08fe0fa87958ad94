/*
 * Builds and drives an annotation editor card with a one-line title naming the current target, a
 * multi-line field capped at 5000 characters, and a toolbar of bold, list, to-do, paste and save
 * buttons. buildContainer creates the views once and caches them in fields that the other methods
 * read. Those methods return quietly while the views are absent, and clearViews drops them so the
 * next build starts afresh. Toolbar edits rewrite the text around the clamped selection from
 * selectionRange and then report through Callbacks. Every text change refreshes whether save is
 * enabled.
 */
package expo.modules.dalvator;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import kotlin.Pair;

import app.dalvator.ResourceIds;
import app.dalvator.ThemeColors;

public final class NotePanel implements NoteWindow.Panel {
    /**
     * Listener for the hosting code. onContentChanged fires after toolbar edits and paste, not
     * after typed input. onSaveRequested fires only from the save button, which is disabled while
     * the trimmed text is empty.
     */
    public interface Callbacks {
        void onContentChanged();

        void onSaveRequested();
    }

    /**
     * Fixed collaborators supplied at construction; the view fields below are built lazily by
     * buildContainer and can be reset by clearViews.
     */
    private final Context context;
    private final ThemeColors style;
    private final ClipboardManager clipboardManager;
    private final Callbacks callbacks;

    private FrameLayout rootView;
    private LinearLayout container;
    private TextView titleView;
    private EditText editText;
    /**
     * The item being annotated; it only affects the title text and stays null until setTarget is
     * called.
     */
    private CommentTarget target;
    private FrameLayout saveButton;
    private FrameLayout saveIconFrame;
    private ImageView saveIconView;

    public NotePanel(Context context, ThemeColors style, ClipboardManager clipboardManager, Callbacks callbacks) {
        this.context = context;
        this.style = style;
        this.clipboardManager = clipboardManager;
        this.callbacks = callbacks;
    }

    /**
     * Drops every cached view and the target so the next buildContainer call creates new views
     * instead of returning the old container.
     */
    public void clearViews() {
        rootView = null;
        container = null;
        editText = null;
        titleView = null;
        saveButton = null;
        saveIconFrame = null;
        saveIconView = null;
        target = null;
    }

    public void setRootView(FrameLayout rootView) {
        this.rootView = rootView;
    }

    /**
     * Refreshes the title right away when the views already exist; otherwise buildContainer
     * applies the target once it builds them.
     */
    public void setTarget(CommentTarget target) {
        this.target = target;
        updateTitle();
    }

    public void clearTarget() {
        target = null;
        updateTitle();
    }

    public CommentTarget getTarget() {
        return target;
    }

    /**
     * Returns trimmed text, so whitespace-only input counts as empty here and keeps the save
     * button disabled.
     */
    public String getText() {
        if (editText == null) {
            return "";
        }
        Editable editable = editText.getText();
        if (editable == null) {
            return "";
        }
        return StringsKt.trim(editable.toString()).toString();
    }

    public void clearText() {
        if (editText != null) {
            editText.setText("");
        }
    }

    /**
     * Needs all three save views, which are only found when the button's child layout matches
     * createToolButton's; otherwise it does nothing.
     */
    public void updateButtons() {
        if (saveButton == null || saveIconFrame == null || saveIconView == null) {
            return;
        }
        // Uses trimmed text, e.g. "  " gives length 0 and disables saving while " a " gives length
        // 1 and enables it.
        boolean canSave = getText().length() > 0;
        saveIconView.setImageResource(ResourceIds.sendIcon);
        saveIconView.setColorFilter(style.getSuccessTextColor());
        String successBackground = style.getSuccessBackgroundHex();
        Drawable saveIconBg = style.createRoundedStrokeDrawable(successBackground, successBackground, 20);
        saveIconFrame.setBackground(saveIconBg);
        // A disabled button is dimmed to 40% opacity and stops taking clicks, because
        // setEnabled(false) blocks its click listener.
        saveButton.setAlpha(canSave ? 1f : 0.4f);
        saveButton.setEnabled(canSave);
    }

    /**
     * Idempotent: a second call returns the cached container unchanged, so toolbar and editor
     * listeners are never attached twice.
     */
    public LinearLayout buildContainer() {
        if (container != null) {
            return container;
        }

        float buttonRadius = style.dpToPx(14);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Starts hidden; the host makes it visible when it attaches the card.
        layout.setVisibility(View.GONE);
        layout.setClipChildren(false);
        layout.setClipToPadding(false);

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        // Radii come in top-left, top-right, bottom-right, bottom-left pairs, so only the top two
        // corners are rounded, matching a card pinned to the bottom edge.
        background.setCornerRadii(new float[]{buttonRadius, buttonRadius, buttonRadius, buttonRadius, 0f, 0f, 0f, 0f});
        background.setColor(style.getSurfaceColor());
        background.setStroke(style.dpToPx(1), style.getShadowColor());
        layout.setBackground(background);
        layout.setClipToOutline(true);

        TextView title = createTitleView();
        EditText editor = createEditor();
        LinearLayout toolbar = buildToolbar();

        layout.addView(title, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        layout.addView(editor, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        layout.addView(toolbar, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        // Fields are set only after all children are added, then the title and buttons are synced
        // to the current target and text.
        titleView = title;
        editText = editor;
        container = layout;
        updateTitle();
        updateButtons();
        return layout;
    }

    /**
     * Without a target the title is the plain base string; with one, the target's display title is
     * appended after a space. Long titles are cut with an ellipsis by createTitleView.
     */
    private void updateTitle() {
        if (titleView == null) {
            return;
        }

        String title;
        if (target == null) {
            title = "\u6dfb\u52a0\u6279\u6ce8";
        } else {
            String targetName = target.getDisplayTitle();
            title = "\u6dfb\u52a0\u6279\u6ce8\u5230 " + targetName;
        }
        titleView.setText(title);
    }

    /**
     * Lays out bold, list and to-do buttons on the left, a weighted spacer, then paste and save
     * pinned to the right. It also stores the save views that updateButtons styles.
     */
    private LinearLayout buildToolbar() {
        LinearLayout toolbar = new LinearLayout(context);
        toolbar.setOrientation(LinearLayout.HORIZONTAL);
        toolbar.setGravity(Gravity.CENTER_VERTICAL);
        toolbar.setPadding(style.dpToPx(10), style.dpToPx(4), style.dpToPx(10), style.dpToPx(6));

        int toolColor = style.getHintTextColor();

        saveButton = createToolButton(ResourceIds.sendIcon, style.getSuccessTextColor(), "\u4fdd\u5b58\u6279\u6ce8", () -> {
            callbacks.onSaveRequested();
            return Unit.INSTANCE;
        });
        // The save button wraps an icon frame, which in turn holds the icon.
        View saveContent = saveButton.getChildAt(0);
        saveIconFrame = saveContent instanceof FrameLayout ? (FrameLayout) saveContent : null;
        saveIconView = null;
        if (saveIconFrame != null) {
            View iconChild = saveIconFrame.getChildAt(0);
            saveIconView = iconChild instanceof ImageView ? (ImageView) iconChild : null;
        }

        FrameLayout boldButton = createTextButton("B", toolColor, 15f, true, "\u52a0\u7c97", () -> {
            applyBold();
            return Unit.INSTANCE;
        });
        FrameLayout bulletButton = createTextButton("—", toolColor, 15f, false, "\u63d2\u5165\u5217\u8868", () -> {
            insertBullet();
            return Unit.INSTANCE;
        });
        FrameLayout todoButton = createToolButton(ResourceIds.todoIcon, toolColor, "\u63d2\u5165\u5f85\u529e", () -> {
            insertTodo();
            return Unit.INSTANCE;
        });

        toolbar.addView(boldButton);
        toolbar.addView(bulletButton);
        toolbar.addView(todoButton);

        View spacer = new View(context);
        // Zero width with weight 1 lets the spacer take all free width, pushing the buttons after
        // it to the end.
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(0, 0, 1f);
        toolbar.addView(spacer, spacerParams);

        FrameLayout pasteButton = createToolButton(ResourceIds.pasteIcon, toolColor, "\u7c98\u8d34\u526a\u8d34\u677f\u5185\u5bb9", () -> {
            pasteFromClipboard();
            return Unit.INSTANCE;
        });
        LinearLayout.LayoutParams pasteParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        pasteParams.setMarginEnd(style.dpToPx(6));
        toolbar.addView(pasteButton, pasteParams);
        toolbar.addView(saveButton);

        return toolbar;
    }

    /**
     * Builds a top-aligned multi-line field that grows from 104dp to 188dp and then scrolls inside
     * itself.
     */
    private EditText createEditor() {
        EditText editor = new EditText(context);
        editor.setHint("\u5199\u4e0b\u8fd9\u6761\u7b14\u8bb0\u7684\u6279\u6ce8");
        editor.setHintTextColor(style.getSecondaryTextColor());
        editor.setTextColor(style.getForegroundColor());
        editor.setBackground(null);
        editor.setPadding(
            style.dpToPx(18),
            style.dpToPx(18),
            style.dpToPx(18),
            style.dpToPx(14)
        );
        editor.setGravity(Gravity.TOP | Gravity.START);
        editor.setTextSize(15f);
        editor.setMinLines(3);
        editor.setSingleLine(false);
        editor.setMinHeight(style.dpToPx(104));
        editor.setMaxHeight(style.dpToPx(188));
        editor.setIncludeFontPadding(false);
        editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editor.setVerticalScrollBarEnabled(true);
        editor.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        editor.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        editor.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The length filter also applies to text set by the toolbar actions, which is why they
        // clamp the cursor to the resulting length.
        InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(5000) };
        editor.setFilters(filters);
        editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including the setText calls made by the toolbar
                // actions, so save enablement always follows the current text.
                updateButtons();
            }
        });
        return editor;
    }

    private TextView createTitleView() {
        TextView title = new TextView(context);
        title.setTextColor(style.getTertiaryTextColor());
        title.setTextSize(13f);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setIncludeFontPadding(false);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setPadding(
            style.dpToPx(18),
            style.dpToPx(14),
            style.dpToPx(18),
            style.dpToPx(0)
        );
        return title;
    }

    /**
     * Nests an 18dp tinted icon in a 40dp frame inside a wrapper at least 44dp square; the wrapper
     * takes the clicks and invokes the Kotlin function.
     */
    private FrameLayout createToolButton(int iconRes, int iconColor, String contentDescription, Function0<Unit> onClick) {
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setColorFilter(iconColor);

        FrameLayout iconFrame = new FrameLayout(context);
        Drawable bg = style.createRoundedStrokeDrawable("#00000000", "#00000000", 20);
        iconFrame.setBackground(bg);
        iconFrame.addView(icon, new FrameLayout.LayoutParams(style.dpToPx(18), style.dpToPx(18), Gravity.CENTER));

        FrameLayout button = new FrameLayout(context);
        button.setClickable(true);
        button.setFocusable(true);
        button.setContentDescription(contentDescription);
        button.setMinimumWidth(style.dpToPx(44));
        button.setMinimumHeight(style.dpToPx(44));
        button.setOnClickListener(view -> onClick.invoke());
        button.addView(iconFrame, new FrameLayout.LayoutParams(style.dpToPx(40), style.dpToPx(40), Gravity.CENTER));
        return button;
    }

    /**
     * Same wrapper as createToolButton, but centered on a text glyph instead of an icon.
     */
    private FrameLayout createTextButton(String text, int color, float textSize, boolean bold, String contentDescription, Function0<Unit> onClick) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(textSize);
        if (bold) {
            button.setTypeface(Typeface.DEFAULT_BOLD);
        }
        button.setGravity(Gravity.CENTER);
        button.setIncludeFontPadding(false);

        FrameLayout wrapper = new FrameLayout(context);
        wrapper.setClickable(true);
        wrapper.setFocusable(true);
        wrapper.setContentDescription(contentDescription);
        wrapper.setMinimumWidth(style.dpToPx(44));
        wrapper.setMinimumHeight(style.dpToPx(44));
        wrapper.setOnClickListener(view -> onClick.invoke());
        wrapper.addView(button, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER
        ));
        return wrapper;
    }

    /**
     * Wraps the selection in double asterisks, e.g. "abc" with 1..2 selected becomes "a**b**c"
     * with "b" (3..4) still selected. With a bare cursor at 1 it gives "a****bc" with the cursor
     * at 3.
     */
    private void applyBold() {
        if (editText == null) {
            return;
        }
        Editable content = editText.getText();
        String original = content == null ? "" : content.toString();
        Pair<Integer, Integer> range = selectionRange(editText, original.length());
        int start = range.getFirst();
        int end = range.getSecond();
        if (end > start) {
            String selected = original.substring(start, end);
            String updated = original.substring(0, start) + "**" + selected + "**" + original.substring(end);
            editText.setText(updated);
            // The length filter may have cut the text, so the selection stays within what it kept.
            editText.setSelection(RangesKt.coerceAtMost(start + 2, editText.length()), RangesKt.coerceAtMost(end + 2, editText.length()));
        } else {
            // No selection: insert an empty bold marker and place the cursor inside it.
            String updated = original.substring(0, start) + "****" + original.substring(start);
            editText.setText(updated);
            editText.setSelection(RangesKt.coerceAtMost(start + 2, editText.length()));
        }
        editText.requestFocus();
        callbacks.onContentChanged();
    }

    /**
     * Starts a list item at the cursor; any selected text is left in place and the item is
     * inserted before it.
     */
    private void insertBullet() {
        if (editText == null) {
            return;
        }
        Editable content = editText.getText();
        String original = content == null ? "" : content.toString();
        Pair<Integer, Integer> range = selectionRange(editText, original.length());
        int start = range.getFirst();
        String insertion;
        // A line break is added first unless the cursor already starts a line, e.g. "ab" with the
        // cursor at 2 becomes "ab\n- " with the cursor at 5.
        if (start > 0) {
            Character previousChar = StringsKt.getOrNull(original, start - 1);
            boolean hasNewlineBefore = previousChar != null && previousChar == '\n';
            insertion = (hasNewlineBefore ? "" : "\n") + "- ";
        } else {
            insertion = "- ";
        }
        String updated = original.substring(0, start) + insertion + original.substring(start);
        editText.setText(updated);
        editText.setSelection(RangesKt.coerceAtMost(start + insertion.length(), editText.length()));
        editText.requestFocus();
        callbacks.onContentChanged();
    }

    /**
     * Like insertBullet, but the selection is consumed: the selected text becomes the body of the
     * new unchecked to-do item.
     */
    private void insertTodo() {
        if (editText == null) {
            return;
        }
        Editable content = editText.getText();
        String original = content == null ? "" : content.toString();
        Pair<Integer, Integer> range = selectionRange(editText, original.length());
        int start = range.getFirst();
        int end = range.getSecond();
        String selected = end > start ? original.substring(start, end) : "";
        String insertion;
        if (start > 0) {
            Character previousChar = StringsKt.getOrNull(original, start - 1);
            boolean hasNewlineBefore = previousChar != null && previousChar == '\n';
            insertion = (hasNewlineBefore ? "" : "\n") + "- [ ] " + selected;
        } else {
            insertion = "- [ ] " + selected;
        }
        // Uses end rather than start for the tail, so the selected text is replaced, e.g. "xy"
        // with 0..2 selected becomes "- [ ] xy" with the cursor at 8.
        String updated = original.substring(0, start) + insertion + original.substring(end);
        editText.setText(updated);
        editText.setSelection(RangesKt.coerceAtMost(start + insertion.length(), editText.length()));
        editText.requestFocus();
        callbacks.onContentChanged();
    }

    /**
     * Edits the Editable in place rather than calling setText, keeping the rest of the text
     * untouched.
     */
    private void pasteFromClipboard() {
        if (editText == null) {
            return;
        }
        Editable content = editText.getText();
        if (content == null) {
            return;
        }
        ClipData clip = clipboardManager.getPrimaryClip();
        // Only the first clip item is used, converted to text through coerceToText, so non-text
        // clips still yield a string when possible.
        ClipData.Item item = clip != null && clip.getItemCount() > 0 ? clip.getItemAt(0) : null;
        CharSequence text = item != null ? item.coerceToText(context) : null;
        String clipboardText = text == null ? "" : text.toString();
        // Blank clipboard content is ignored, so pasting whitespace never changes the text or
        // fires onContentChanged.
        if (StringsKt.isBlank(clipboardText)) {
            return;
        }

        // Replace the current selection (or insert at the cursor) with the clipboard text.
        int selectionStart = Math.max(0, editText.getSelectionStart());
        int selectionEnd = Math.max(0, editText.getSelectionEnd());
        // Orders and clamps the bounds, e.g. a backward selection 5..2 becomes 2..5, and a -1 from
        // no selection becomes 0.
        int rangeStart = RangesKt.coerceAtMost(RangesKt.coerceAtMost(selectionStart, selectionEnd), content.length());
        int rangeEnd = RangesKt.coerceAtMost(RangesKt.coerceAtLeast(selectionStart, selectionEnd), content.length());
        content.replace(rangeStart, rangeEnd, clipboardText);
        // content.length() here is the length after the replace, so the cursor lands after the
        // pasted text even if the length filter shortened it.
        editText.setSelection(RangesKt.coerceAtMost(rangeStart + clipboardText.length(), content.length()));
        callbacks.onContentChanged();
    }

    // Returns the ordered selection bounds, clamped to the content length.
    private Pair<Integer, Integer> selectionRange(EditText editText, int contentLength) {
        // Android reports -1 when there is no selection, hence the floor at 0; e.g. start -1, end
        // 3 and length 10 give (0, 3).
        int start = RangesKt.coerceAtMost(Math.max(0, editText.getSelectionStart()), contentLength);
        int end = RangesKt.coerceAtMost(Math.max(0, editText.getSelectionEnd()), contentLength);
        return TuplesKt.to(RangesKt.coerceAtMost(start, end), RangesKt.coerceAtLeast(start, end));
    }

    /**
     * Both getters return null until buildContainer runs and again after clearViews; NoteWindow
     * checks for that.
     */
    public EditText getEditText() {
        return editText;
    }

    public LinearLayout getContainer() {
        return container;
    }
}
