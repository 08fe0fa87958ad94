/*
 * Builds and drives the quick-note editor panel: a vertical card holding a link status line, a
 * multi-line input and a toolbar row. A separate floating suggestion panel must be placed by the
 * host inside the anchor frame. Typing or moving the selection runs updateSuggestions, which looks
 * for a tag being typed at the caret and fills the panel from the current TagSnapshot.
 * positionPanelAtCaret then places the panel near the caret through PopupPlacer, and
 * updatePanelPosition places the box picker's container the same way. The updatingText flag is
 * shared with DalvaTorEditorActions and insertSuggestion so that their own text edits do not
 * reopen suggestions. createRootLayout must run before anything that needs views, and release
 * drops every view so a later createRootLayout builds a fresh set.
 */
package expo.modules.dalvator;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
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
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import app.dalvator.AnchorBounds;
import app.dalvator.BoxSnapshot;
import app.dalvator.DalvaTorEditorActions;
import app.dalvator.DalvaTorSuggestionPanelLayout;
import app.dalvator.PopupPlacer;
import app.dalvator.ResourceIds;
import app.dalvator.TagSnapshot;
import app.dalvator.TagSuggester;
import app.dalvator.TagSuggestionContext;
import app.dalvator.ThemeColors;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/**
 * 速记浮窗编辑区视图控制器
 *
 * 负责：
 * - 创建和管理速记编辑区视图
 * - 输入框管理和 #标签智能提示
 */
public final class DalvaTorEditor {

    /**
     * Used for every view this class creates; it is kept for the editor's whole life and is not
     * cleared by release.
     */
    private final Context context;

    /**
     * Supplies colours, drawables, ripples and dp-to-pixel conversion for every view built here.
     */
    private final ThemeColors style;
    private final ClipboardManager clipboardManager;
    /**
     * Host listener told about content edits, send taps and box selection.
     */
    private final EditorCallbacks callbacks;
    private final DalvaTorEditorActions toolbarActions;
    /**
     * Frame that hosts the floating panels; all panel positions are computed relative to its
     * top-left corner. It must be set before any positioning can happen.
     */
    private FrameLayout anchorView;
    private EditText inputField;
    private TextView linkLabel;
    private LinearLayout rootLayout;
    private FrameLayout suggestionPanel;
    private LinearLayout suggestionList;
    private FrameLayout sendButton;
    private FrameLayout sendButtonBackground;
    private ImageView sendIcon;
    /**
     * Box picker whose row sits in the toolbar and whose container is positioned as a popup by
     * updatePanelPosition.
     */
    private final BoxPicker boxPicker;
    private TagSnapshot snapshot = new TagSnapshot(1, "", CollectionsKt.emptyList());
    /**
     * Tag range at the caret for which suggestions are currently shown; hideSuggestions resets it
     * to null, so it is non-null only while the panel holds items.
     */
    private TagSuggestionContext hashtagRange;
    /**
     * True while this class or the toolbar actions change the text themselves; watchers skip
     * suggestion refresh while it is set.
     */
    private boolean updatingText;
    /**
     * Note the draft is linked to; shown in the status line when non-null.
     */
    private LinkedNoteTarget link;

    /**
     * Only wires up the helpers; no view exists until createRootLayout runs.
     */
    public DalvaTorEditor(Context context, ThemeColors style, ClipboardManager clipboardManager, EditorCallbacks callbacks) {
        this.context = context;
        this.style = style;
        this.clipboardManager = clipboardManager;
        this.callbacks = callbacks;
        // The supplier reads the inputField field at call time rather than capturing a view, so
        // actions keep working after release and a rebuild swaps in a new field.
        this.toolbarActions = new DalvaTorEditorActions(
                context,
                clipboardManager,
                () -> inputField,
                value -> {
                    // The actions pass a boxed Boolean to toggle the shared suppression flag
                    // around their own edits.
                    updatingText = value;
                    return Unit.INSTANCE;
                },
                () -> {
                    updateSuggestions();
                    return Unit.INSTANCE;
                },
                () -> {
                    callbacks.onContentChanged();
                    return Unit.INSTANCE;
                }
        );
        // Picker events either return focus to the input or, on layout change, close tag
        // suggestions and reposition the picker popup.
        this.boxPicker = new BoxPicker(context, style, new BoxPicker.Listener() {
            @Override
            public void onFocusRequested() {
                if (inputField != null) {
                    inputField.requestFocus();
                }
                // Runs even when there is no input field yet, so the host still hears about the
                // change.
                callbacks.onContentChanged();
            }

            @Override
            public void onBoxSelected(String boxId) {
                callbacks.onBoxSelected(boxId);
            }

            @Override
            public void onLayoutChanged() {
                // Closing suggestions first keeps the two popups from showing at once after the
                // picker changes layout.
                hideSuggestions();
                if (inputField != null) {
                    inputField.requestFocus();
                }
                if (anchorView != null) {
                    // Posted so the placement is computed after the pending layout pass has given
                    // the picker its new size.
                    anchorView.post(DalvaTorEditor.this::updatePanelPosition);
                }
            }
        });
    }

    public final void setAnchorView(FrameLayout anchorView) {
        this.anchorView = anchorView;
    }

    public final EditText getInputField() {
        return inputField;
    }

    /**
     * Returns the picker's container; the code here treats it as possibly null and checks for
     * that.
     */
    public final FrameLayout getBoxPickerView() {
        return boxPicker.getContainer();
    }

    public final FrameLayout getAnchorView() {
        return anchorView;
    }

    /**
     * Builds a 44dp-minimum touch target holding a 40dp round background with an 18dp tinted icon.
     * As a side effect it stores the background and icon in sendButtonBackground and sendIcon, so
     * a later call overwrites those fields; updateSendButton restyles whatever they point to.
     */
    private FrameLayout createIconButton(int iconResId, String backgroundColor, int iconTint, String contentDesc, Function0<Unit> action) {
        ImageView icon = new ImageView(this.context);
        icon.setImageResource(iconResId);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setColorFilter(iconTint);
        FrameLayout bg = new FrameLayout(this.context);
        bg.setBackground(this.style.createRoundedStrokeDrawable(backgroundColor, backgroundColor, 20));
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(this.style.dpToPx(18), this.style.dpToPx(18), Gravity.CENTER);
        bg.addView(icon, iconParams);
        this.sendButtonBackground = bg;
        this.sendIcon = icon;
        FrameLayout button = new FrameLayout(this.context);
        button.setClickable(true);
        button.setFocusable(true);
        button.setContentDescription(contentDesc);
        button.setForeground(this.style.getBorderlessRipple());
        button.setMinimumWidth(this.style.dpToPx(44));
        button.setMinimumHeight(this.style.dpToPx(44));
        // The action's return value is ignored; only its side effect matters.
        button.setOnClickListener(v -> action.invoke());
        FrameLayout.LayoutParams bgParams = new FrameLayout.LayoutParams(this.style.dpToPx(40), this.style.dpToPx(40), Gravity.CENTER);
        button.addView(bg, bgParams);
        return button;
    }

    /**
     * Same 44dp minimum touch target as the other buttons, but the 17dp icon sits directly in the
     * button with no background or ripple.
     */
    private FrameLayout createIconOnlyButton(int iconResId, int iconTint, String contentDesc, Function0<Unit> action) {
        ImageView icon = new ImageView(this.context);
        icon.setImageResource(iconResId);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setColorFilter(iconTint);
        FrameLayout button = new FrameLayout(this.context);
        button.setClickable(true);
        button.setFocusable(true);
        button.setContentDescription(contentDesc);
        button.setMinimumWidth(this.style.dpToPx(44));
        button.setMinimumHeight(this.style.dpToPx(44));
        button.setPadding(0, 0, 0, 0);
        button.setOnClickListener(v -> action.invoke());
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(this.style.dpToPx(17), this.style.dpToPx(17), Gravity.CENTER);
        button.addView(icon, iconParams);
        return button;
    }

    /**
     * The text label wraps its content and is centred, while the frame keeps a 44dp minimum in
     * both directions so one-character labels stay easy to tap.
     */
    private FrameLayout createTextButton(String text, int textColor, float textSize, boolean bold, String contentDesc, Function0<Unit> action) {
        TextView label = new TextView(this.context);
        label.setText(text);
        label.setTextColor(textColor);
        label.setTextSize(textSize);
        if (bold) {
            label.setTypeface(Typeface.DEFAULT_BOLD);
        }
        label.setGravity(Gravity.CENTER);
        label.setIncludeFontPadding(false);
        FrameLayout button = new FrameLayout(this.context);
        button.setClickable(true);
        button.setFocusable(true);
        button.setContentDescription(contentDesc);
        button.setMinimumWidth(this.style.dpToPx(44));
        button.setMinimumHeight(this.style.dpToPx(44));
        button.setOnClickListener(v -> action.invoke());
        FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        button.addView(label, labelParams);
        return button;
    }

    /**
     * Anonymous subclass so caret moves, not only text edits, refresh tag suggestions.
     */
    private EditText createInputField() {
        EditText field = new EditText(this.context) {
            @Override
            protected void onSelectionChanged(int selStart, int selEnd) {
                super.onSelectionChanged(selStart, selEnd);
                // Posting defers the refresh until the current selection change has finished, so
                // the selection it reads is settled.
                if (!updatingText) {
                    post(() -> updateSuggestions());
                }
            }
        };
        field.setHint("现在的想法是...");
        field.setHintTextColor(this.style.getSecondaryTextColor());
        field.setTextColor(this.style.getForegroundColor());
        field.setBackground(null);
        // Bottom padding is 14dp against 18dp elsewhere, leaving less space above the toolbar.
        field.setPadding(this.style.dpToPx(18), this.style.dpToPx(18), this.style.dpToPx(18), this.style.dpToPx(14));
        field.setGravity(Gravity.TOP | Gravity.START);
        field.setTextSize(15.0f);
        field.setMinLines(2);
        field.setSingleLine(false);
        // Height grows with content from 72dp up to 188dp; beyond that the text scrolls inside the
        // field through the movement method set below.
        field.setMinHeight(this.style.dpToPx(72));
        field.setMaxHeight(this.style.dpToPx(188));
        field.setIncludeFontPadding(false);
        field.setVerticalScrollBarEnabled(true);
        field.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        field.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        field.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Caps the text at 5000 characters; the cap also applies to programmatic replaces such as
        // insertSuggestion.
        InputFilter.LengthFilter[] filters = new InputFilter.LengthFilter[1];
        filters[0] = new InputFilter.LengthFilter(5000);
        field.setFilters(filters);
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button state updates for every edit, including the flagged ones, while
                // suggestions are only refreshed for user edits.
                updateSendButton();
                if (!updatingText) {
                    updateSuggestions();
                }
            }
        });
        return field;
    }

    /**
     * Status line for the linked note; it starts hidden, and updateLinkLabel shows it and
     * truncates the text to one line.
     */
    private TextView createStatusView() {
        TextView label = new TextView(this.context);
        label.setVisibility(View.GONE);
        label.setTextColor(this.style.getTertiaryTextColor());
        label.setTextSize(12.0f);
        label.setTypeface(Typeface.DEFAULT_BOLD);
        label.setIncludeFontPadding(false);
        label.setMaxLines(1);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setPadding(this.style.dpToPx(18), this.style.dpToPx(14), this.style.dpToPx(18), this.style.dpToPx(0));
        return label;
    }

    /**
     * One tappable suggestion row; the label shows "# tag" with a space, but a tap inserts "#tag "
     * through insertSuggestion.
     */
    private View createSuggestionItem(String tag) {
        TextView label = new TextView(this.context);
        label.setText("# " + tag);
        label.setTextColor(this.style.getLabelColor(false));
        label.setTextSize(14.0f);
        label.setIncludeFontPadding(false);
        label.setMaxLines(1);
        label.setEllipsize(TextUtils.TruncateAt.END);
        FrameLayout container = new FrameLayout(this.context);
        container.setClickable(true);
        container.setFocusable(true);
        container.setForeground(this.style.getBorderlessRipple());
        container.setBackground(this.style.createRoundedStrokeDrawable("#00000000", "#00000000", 12));
        container.setPadding(this.style.dpToPx(12), this.style.dpToPx(10), this.style.dpToPx(12), this.style.dpToPx(10));
        container.setOnClickListener(v -> insertSuggestion(tag));
        FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        container.addView(label, labelParams);
        return container;
    }

    /**
     * Builds the hidden floating panel: a scrollable vertical list in a rounded, elevated frame.
     * The panel is not added to the root layout, so the host must attach it, and
     * positionPanelAtCaret only moves it if it sits in a FrameLayout.
     */
    private FrameLayout createSuggestionPanel() {
        LinearLayout list = new LinearLayout(this.context);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this.context);
        scroll.setVerticalScrollBarEnabled(true);
        scroll.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        scroll.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        scroll.setFillViewport(false);
        FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scroll.addView(list, scrollParams);
        // The inner list is kept so showSuggestions and hideSuggestions can replace rows without
        // touching the scroll view.
        this.suggestionList = list;
        FrameLayout panel = new FrameLayout(this.context);
        panel.setVisibility(View.GONE);
        panel.setElevation(this.style.dpToPx(14));
        panel.setBackground(this.style.createRoundedStrokeDrawable(this.style.getCardSurfaceHex(), this.style.getSurfaceHex(), 16));
        panel.setPadding(this.style.dpToPx(6), this.style.dpToPx(6), this.style.dpToPx(6), this.style.dpToPx(6));
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        panel.addView(scroll, panelParams);
        return panel;
    }

    private LinearLayout createToolbar() {
        LinearLayout toolbar = new LinearLayout(this.context);
        toolbar.setOrientation(LinearLayout.HORIZONTAL);
        toolbar.setGravity(Gravity.CENTER_VERTICAL);
        toolbar.setPadding(this.style.dpToPx(10), this.style.dpToPx(4), this.style.dpToPx(10), this.style.dpToPx(6));

        int toolButtonTint = this.style.getHintTextColor();

        // The send button is built first because createIconButton fills sendButtonBackground and
        // sendIcon, but it is added last so it sits at the far end.
        this.sendButton = createIconButton(ResourceIds.sendIcon, this.style.getSuccessBackgroundHex(), this.style.getSuccessTextColor(), "发送速记", () -> {
            this.callbacks.onSendClicked();
            return Unit.INSTANCE;
        });

        // The picker row is placed in this row before build runs on the picker in
        // createRootLayout.
        toolbar.addView(this.boxPicker.getRowView());
        toolbar.addView(createTextButton("#", toolButtonTint, 17.0f, true, "插入标签", () -> {
            this.toolbarActions.insertTag();
            return Unit.INSTANCE;
        }));
        toolbar.addView(createTextButton("B", toolButtonTint, 15.0f, true, "加粗", () -> {
            this.toolbarActions.wrapSelectionBold();
            return Unit.INSTANCE;
        }));
        toolbar.addView(createTextButton("\u2014", toolButtonTint, 15.0f, false, "插入列表", () -> {
            this.toolbarActions.insertListItem();
            return Unit.INSTANCE;
        }));
        toolbar.addView(createIconOnlyButton(ResourceIds.todoIcon, toolButtonTint, "插入待办", () -> {
            this.toolbarActions.insertCheckbox();
            return Unit.INSTANCE;
        }));
        // Zero-width view with weight 1 takes the free space, pushing paste and send to the end.
        toolbar.addView(new View(this.context), new LinearLayout.LayoutParams(0, 0, 1.0f));
        LinearLayout.LayoutParams pasteParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pasteParams.setMarginEnd(this.style.dpToPx(6));
        toolbar.addView(createIconOnlyButton(ResourceIds.pasteIcon, toolButtonTint, "粘贴剪贴板内容", () -> {
            this.toolbarActions.pasteFromClipboard();
            return Unit.INSTANCE;
        }), pasteParams);
        toolbar.addView(this.sendButton);
        return toolbar;
    }

    /**
     * Builds the editor once and returns the cached layout on later calls until release clears it.
     * The layout starts hidden, so the host has to show it.
     */
    public final LinearLayout createRootLayout() {
        if (this.rootLayout != null) {
            return this.rootLayout;
        }

        float radius = this.style.dpToPx(14);
        LinearLayout layout = new LinearLayout(this.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setVisibility(View.GONE);
        layout.setClipChildren(false);
        layout.setClipToPadding(false);

        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        // Only the top-left and top-right corners get the 14dp radius; the bottom corners stay
        // square.
        bg.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        bg.setColor(this.style.getSurfaceColor());
        bg.setStroke(this.style.dpToPx(1), this.style.getShadowColor());
        layout.setBackground(bg);
        layout.setElevation(0.0f);
        layout.setTranslationZ(0.0f);
        layout.setClipToOutline(true);

        EditText input = createInputField();
        TextView status = createStatusView();
        FrameLayout inputWrap = new FrameLayout(this.context);
        inputWrap.setClipChildren(false);
        inputWrap.setClipToPadding(false);
        FrameLayout.LayoutParams inputParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inputWrap.addView(input, inputParams);

        LinearLayout toolbar = createToolbar();
        // Child order is status line, input, toolbar, so the link label appears above the text.
        layout.addView(status, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(inputWrap, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Fields are assigned only after every child exists, so the final refresh calls below find
        // all the views they need.
        this.inputField = input;
        this.linkLabel = status;
        // Creating the panel also sets suggestionList as a side effect.
        this.suggestionPanel = createSuggestionPanel();
        this.boxPicker.build();
        this.rootLayout = layout;
        // Applies any link set before the views existed and sets the initial disabled state of
        // send for empty text.
        updateLinkLabel();
        updateSendButton();
        return layout;
    }

    public final LinearLayout getRootLayout() {
        return this.rootLayout;
    }

    public final FrameLayout getSuggestionPanel() {
        return this.suggestionPanel;
    }

    public final void refreshBoxPicker() {
        this.boxPicker.refresh();
    }

    /**
     * Resets the range and drops every row; this is harmless before createRootLayout because each
     * view is null-checked.
     */
    public final void hideSuggestions() {
        this.hashtagRange = null;
        if (this.suggestionPanel != null) {
            this.suggestionPanel.setVisibility(View.GONE);
        }
        if (this.suggestionList != null) {
            this.suggestionList.removeAllViews();
        }
    }

    /**
     * Re-derives suggestions from scratch on every call. With no tag range at the caret, an empty
     * tag snapshot, or no matching tags, it hides the panel; otherwise it rebuilds the rows and
     * places the panel at the caret.
     */
    public final void updateSuggestions() {
        if (this.inputField == null) {
            return;
        }
        // A null Editable is treated as empty text so that findTagContext always gets a string.
        TagSuggestionContext context = TagSuggester.INSTANCE.findTagContext(this.inputField.getText() != null ? this.inputField.getText().toString() : "", this.inputField.getSelectionStart(), this.inputField.getSelectionEnd());
        this.hashtagRange = context;
        // The range is stored before the branch so positionPanelAtCaret can read it. The hide
        // paths null it again, so it survives only when rows are shown.
        if (context != null && !this.snapshot.getTags().isEmpty()) {
            // 掩码 4：第 3 个参数使用默认值
            List<String> items = TagSuggester.suggestDefault(TagSuggester.INSTANCE, this.snapshot.getTags(), context.query(), 0, 4, null);
            if (items.isEmpty()) {
                hideSuggestions();
                return;
            } else {
                showSuggestions(items);
                positionPanelAtCaret();
                return;
            }
        }
        hideSuggestions();
    }

    /**
     * Clears old rows, then adds one 44dp-high row per tag, with a 4dp gap above every row but the
     * first. After showing the panel it refreshes the picker and raises the panel above its
     * siblings in the anchor frame.
     */
    private void showSuggestions(List<String> items) {
        if (this.suggestionPanel == null || this.suggestionList == null) {
            return;
        }
        this.suggestionList.removeAllViews();
        int index = 0;
        for (String tag : items) {
            int nextIndex = index + 1;
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            View itemView = createSuggestionItem(tag);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.style.dpToPx(44));
            if (index > 0) {
                params.topMargin = this.style.dpToPx(4);
            }
            this.suggestionList.addView(itemView, params);
            index = nextIndex;
        }
        this.suggestionPanel.setVisibility(View.VISIBLE);
        refreshBoxPicker();
        this.suggestionPanel.bringToFront();
    }

    /**
     * Places the suggestion panel next to the caret line, with all coordinates relative to
     * anchorView. It gives up quietly if views, the range or the text layout are missing, and
     * retries on the next frame while the anchor is unmeasured or PopupPlacer returns no
     * placement.
     */
    private void positionPanelAtCaret() {
        EditText input = this.inputField;
        if (input == null || this.anchorView == null || this.suggestionPanel == null) {
            return;
        }
        TagSuggestionContext context = this.hashtagRange;
        if (context == null) {
            return;
        }
        Layout layout = input.getLayout();
        if (layout == null) {
            return;
        }

        // Before the first layout pass the anchor has zero size, so a placement computed now would
        // be meaningless.
        if (this.anchorView.getWidth() <= 0 || this.anchorView.getHeight() <= 0) {
            this.anchorView.post(this::positionPanelAtCaret);
            return;
        }

        CharSequence text = input.getText();
        // 将偏移限制在 [0, 文本长度] 内
        int caretOffset = RangesKt.coerceIn(context.replaceStart(), 0, text != null ? text.length() : 0);
        RangesKt.coerceIn(context.replaceEnd(), 0, text != null ? text.length() : 0);
        int lineForOffset = layout.getLineForOffset(caretOffset);
        int[] inputLocation = new int[2];
        int[] anchorLocation = new int[2];
        input.getLocationInWindow(inputLocation);
        this.anchorView.getLocationInWindow(anchorLocation);
        // Caret x is the input's offset from the anchor plus the caret's x in the text layout plus
        // the left padding. For example, input at window x 40, anchor at 0, caret at 120 and
        // padding 18 gives 178.
        int primaryHorizontal = ((inputLocation[0] - anchorLocation[0]) + ((int) layout.getPrimaryHorizontal(caretOffset))) + input.getTotalPaddingLeft();
        // The same offset chain gives the caret line's top and bottom in anchor space. For
        // example, input at window y 300, anchor at 100, line top 0 and padding 18 gives a top of
        // 218.
        int lineTop = (inputLocation[1] - anchorLocation[1]) + layout.getLineTop(lineForOffset) + input.getTotalPaddingTop();
        int lineBottom = (inputLocation[1] - anchorLocation[1]) + layout.getLineBottom(lineForOffset) + input.getTotalPaddingTop();
        // Subtracting the field's own scroll keeps the anchor on the visible line. In the example,
        // a vertical scroll of 30 turns the top of 218 into 188.
        int caretX = primaryHorizontal - input.getScrollX();
        int caretTop = lineTop - input.getScrollY();
        int caretBottom = lineBottom - input.getScrollY();
        // Top of the editor card relative to the anchor, passed as an extra bound; it stays null
        // if the root layout is gone.
        Integer cardTop = null;
        if (this.rootLayout != null) {
            int[] rootLocation = new int[2];
            this.rootLayout.getLocationInWindow(rootLocation);
            cardTop = Integer.valueOf(rootLocation[1] - anchorLocation[1]);
        }

        int margin = this.style.dpToPx(8);
        int gap = this.style.dpToPx(8);
        int panelWidth = this.style.dpToPx(236);
        int maxHeight = this.style.dpToPx(260);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(panelWidth, View.MeasureSpec.EXACTLY);
        // The first measure has no height limit so the panel reports its natural height for the
        // first placement.
        this.suggestionPanel.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Left and right are both the caret x, so the placement works from a zero-width rectangle
        // spanning the caret line.
        AnchorBounds anchor = new AnchorBounds(caretX, caretX, caretTop, caretBottom);

        // Both placement calls pass the panel width, the measured height, an 8dp margin, an 8dp
        // gap and a 260dp height cap.
        DalvaTorSuggestionPanelLayout placement = PopupPlacer.INSTANCE.computePlacement(
                this.anchorView.getWidth(),
                this.anchorView.getHeight(),
                this.anchorView.getPaddingBottom(),
                cardTop,
                anchor,
                panelWidth,
                this.suggestionPanel.getMeasuredHeight(),
                margin,
                gap,
                maxHeight
        );

        // No placement can be made yet, so the whole computation is posted to run again.
        if (placement == null) {
            this.anchorView.post(this::positionPanelAtCaret);
            return;
        }

        // Re-measuring within the allowed height lets a long list shrink. The second placement
        // uses that height, and the first result is kept if the second fails.
        this.suggestionPanel.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(placement.getMaxHeight(), View.MeasureSpec.AT_MOST));
        DalvaTorSuggestionPanelLayout nextPlacement = PopupPlacer.INSTANCE.computePlacement(
                this.anchorView.getWidth(),
                this.anchorView.getHeight(),
                this.anchorView.getPaddingBottom(),
                cardTop,
                anchor,
                panelWidth,
                this.suggestionPanel.getMeasuredHeight(),
                margin,
                gap,
                maxHeight
        );
        if (nextPlacement != null) {
            placement = nextPlacement;
        }

        ViewGroup.LayoutParams rawLp = this.suggestionPanel.getLayoutParams();
        // Margins only mean something in a FrameLayout parent, so any other parent leaves the
        // panel where it is.
        FrameLayout.LayoutParams lp = rawLp instanceof FrameLayout.LayoutParams ? (FrameLayout.LayoutParams) rawLp : null;
        if (lp == null) {
            return;
        }
        int targetWidth = this.style.dpToPx(236);
        // Setting layout params requests a new layout, so an unchanged size and position returns
        // early and avoids needless layout passes.
        if (lp.width == targetWidth && lp.height == placement.getPanelHeight() && lp.getMarginStart() == placement.getLeft() && lp.topMargin == placement.getTop()) {
            return;
        }
        lp.width = targetWidth;
        lp.height = placement.getPanelHeight();
        lp.setMarginStart(placement.getLeft());
        lp.topMargin = placement.getTop();
        this.suggestionPanel.setLayoutParams(lp);
    }

    /**
     * Positions the box picker's container as a popup beside the picker's anchor view, using the
     * same two-pass measure and place steps as positionPanelAtCaret. It uses a 10dp margin, a
     * 252dp height cap and no editor-top bound.
     */
    private void updatePanelPosition() {
        if (this.anchorView == null) {
            return;
        }
        View pickerView = getBoxPickerView();
        if (pickerView == null) {
            return;
        }
        // The picker supplies its own anchor view; without one there is nothing to place against.
        View anchor = boxPicker.getAnchor();
        if (anchor == null) {
            return;
        }

        if (this.anchorView.getWidth() <= 0 || this.anchorView.getHeight() <= 0) {
            this.anchorView.post(this::updatePanelPosition);
            return;
        }

        int[] anchorViewLocation = new int[2];
        int[] anchorLocation = new int[2];
        this.anchorView.getLocationInWindow(anchorViewLocation);
        anchor.getLocationInWindow(anchorLocation);
        // Converts the picker anchor's window rectangle into anchorView coordinates. For example,
        // an anchor at window (60, 500) that is 40 wide and 30 high, in an anchorView at (0, 100),
        // gives left 60, right 100, top 400 and bottom 430.
        AnchorBounds anchorBounds = new AnchorBounds(
                anchorLocation[0] - anchorViewLocation[0],
                (anchorLocation[0] - anchorViewLocation[0]) + anchor.getWidth(),
                anchorLocation[1] - anchorViewLocation[1],
                (anchorLocation[1] - anchorViewLocation[1]) + anchor.getHeight()
        );

        int margin = this.style.dpToPx(10);
        int gap = this.style.dpToPx(8);
        int targetWidth = this.style.dpToPx(236);
        int maxHeight = this.style.dpToPx(252);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(targetWidth, View.MeasureSpec.EXACTLY);
        // The natural height comes from an unbounded measure at the fixed 236dp width.
        pickerView.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // 掩码 8：第 4 个参数使用默认值
        DalvaTorSuggestionPanelLayout placement = PopupPlacer.computePlacementDefault(
                PopupPlacer.INSTANCE,
                this.anchorView.getWidth(),
                this.anchorView.getHeight(),
                this.anchorView.getPaddingBottom(),
                null,
                anchorBounds,
                targetWidth,
                pickerView.getMeasuredHeight(),
                margin,
                gap,
                maxHeight,
                8,
                null
        );
        // As with the caret panel, a failed placement is retried on the next frame rather than
        // left stale.
        if (placement == null) {
            this.anchorView.post(this::updatePanelPosition);
            return;
        }

        pickerView.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(placement.getMaxHeight(), View.MeasureSpec.AT_MOST));
        DalvaTorSuggestionPanelLayout nextPlacement = PopupPlacer.computePlacementDefault(
                PopupPlacer.INSTANCE,
                this.anchorView.getWidth(),
                this.anchorView.getHeight(),
                this.anchorView.getPaddingBottom(),
                null,
                anchorBounds,
                targetWidth,
                pickerView.getMeasuredHeight(),
                margin,
                gap,
                maxHeight,
                8,
                null
        );
        if (nextPlacement != null) {
            placement = nextPlacement;
        }

        ViewGroup.LayoutParams rawLp = pickerView.getLayoutParams();
        FrameLayout.LayoutParams lp = rawLp instanceof FrameLayout.LayoutParams ? (FrameLayout.LayoutParams) rawLp : null;
        if (lp == null) {
            return;
        }
        if (lp.width == targetWidth && lp.height == placement.getPanelHeight() && lp.getMarginStart() == placement.getLeft() && lp.topMargin == placement.getTop()) {
            return;
        }
        lp.width = targetWidth;
        lp.height = placement.getPanelHeight();
        lp.setMarginStart(placement.getLeft());
        lp.topMargin = placement.getTop();
        pickerView.setLayoutParams(lp);
    }

    /**
     * Only a visible picker container gets repositioned, and the work is posted so it runs after
     * the current layout pass.
     */
    public final void schedulePanelPositionUpdate() {
        if (this.anchorView == null) {
            return;
        }
        View pickerView = getBoxPickerView();
        if (pickerView == null || pickerView.getVisibility() != View.VISIBLE) {
            return;
        }
        this.anchorView.post(this::updatePanelPosition);
    }

    /**
     * Does nothing unless suggestions are actually showing with a live tag range, because
     * positionPanelAtCaret needs both.
     */
    public final void scheduleCaretPositionUpdate() {
        if (this.anchorView == null) {
            return;
        }
        if (this.suggestionPanel == null || this.suggestionPanel.getVisibility() != View.VISIBLE) {
            return;
        }
        if (this.hashtagRange == null) {
            return;
        }
        this.anchorView.post(this::positionPanelAtCaret);
    }

    /**
     * Drops every view reference and clears the picker so the old views can be collected. The tag
     * snapshot, callbacks and helpers survive, so a later createRootLayout works on the same
     * instance.
     */
    public final void release() {
        this.anchorView = null;
        this.rootLayout = null;
        this.inputField = null;
        this.linkLabel = null;
        this.suggestionPanel = null;
        this.suggestionList = null;
        this.sendButton = null;
        this.sendButtonBackground = null;
        this.sendIcon = null;
        this.boxPicker.clear();
        this.hashtagRange = null;
        this.updatingText = false;
        this.link = null;
    }

    /**
     * Box data goes to the picker. If its popup is open it is repositioned now, because the new
     * content may change its height.
     */
    public final void onSnapshotChanged(BoxSnapshot snapshot) {
        this.boxPicker.update(snapshot);
        View view = getBoxPickerView();
        if (view != null && view.getVisibility() == View.VISIBLE) {
            updatePanelPosition();
        }
    }

    /**
     * Replaces the stored tag range with "#tag " and puts the caret after it. The flag stops the
     * edit from reopening suggestions, and the panel is then closed and the host told about the
     * change.
     */
    private void insertSuggestion(String tag) {
        if (this.inputField == null) {
            return;
        }
        Editable editable = this.inputField.getText();
        TagSuggestionContext context = this.hashtagRange;
        if (editable == null || context == null) {
            return;
        }
        // The trailing space ends the tag, so the next keystroke does not extend it.
        String insertion = "#" + tag + " ";
        // Stays set for both the replace and the selection change, so neither the text watcher nor
        // onSelectionChanged posts a refresh.
        this.updatingText = true;
        editable.replace(context.replaceStart(), context.replaceEnd(), insertion);
        // 光标位置不超过文本长度
        this.inputField.setSelection(RangesKt.coerceAtMost(context.replaceStart() + insertion.length(), editable.length()));
        this.updatingText = false;
        hideSuggestions();
        this.callbacks.onContentChanged();
    }

    /**
     * Stores the link and refreshes the status line; before createRootLayout only the field
     * changes and the label is filled later.
     */
    public final void setLink(LinkedNoteTarget link) {
        this.link = link;
        updateLinkLabel();
    }

    public final void clearLink() {
        setLink(null);
    }

    /**
     * Goes through the normal text watcher, so the send button is disabled and suggestions are
     * re-evaluated and closed.
     */
    public final void clearInput() {
        if (this.inputField != null) {
            this.inputField.setText("");
        }
    }

    /**
     * Replacing the tag list refreshes suggestions at once so an open panel reflects the new tags.
     */
    public final void setSnapshot(TagSnapshot snapshot) {
        this.snapshot = snapshot;
        updateSuggestions();
    }

    public final LinkedNoteTarget getLink() {
        return this.link;
    }

    /**
     * Returns an empty string when there is no input field or no text; otherwise the text passes
     * through StringsKt.trim first.
     */
    public final String getInputText() {
        if (this.inputField == null) {
            return "";
        }
        Editable text = this.inputField.getText();
        String textString = text != null ? StringsKt.trim(text.toString()).toString() : null;
        return textString != null ? textString : "";
    }

    /**
     * Hides and clears the label when there is no link, otherwise shows the link's display title
     * after a fixed prefix.
     */
    private void updateLinkLabel() {
        if (this.linkLabel == null) {
            return;
        }
        if (this.link == null) {
            this.linkLabel.setVisibility(View.GONE);
            this.linkLabel.setText("");
            return;
        }
        this.linkLabel.setText("链接到：" + this.link.getDisplayTitle());
        this.linkLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Send is enabled only when getInputText is non-empty. The icon, tint and background are
     * reapplied on every call, and a disabled button is shown at 40% opacity.
     */
    public final void updateSendButton() {
        if (this.sendButton == null || this.sendButtonBackground == null || this.sendIcon == null) {
            return;
        }
        boolean enabled = getInputText().length() > 0;
        this.sendIcon.setImageResource(ResourceIds.sendIcon);
        this.sendIcon.setColorFilter(this.style.getSuccessTextColor());
        String successBackgroundHex = this.style.getSuccessBackgroundHex();
        this.sendButtonBackground.setBackground(this.style.createRoundedStrokeDrawable(successBackgroundHex, successBackgroundHex, 20));
        this.sendButton.setAlpha(enabled ? 1.0f : 0.4f);
        this.sendButton.setEnabled(enabled);
    }

    /**
     * Host hooks: content change after inserts and toolbar edits, the send tap, and the box id
     * chosen in the picker.
     */
    public interface EditorCallbacks {
        void onContentChanged();

        void onSendClicked();

        void onBoxSelected(String boxId);
    }
}
