/*
 * Runs a Panel inside a system overlay window. show marks the window active, notifies, then
 * attaches an overlay that holds a dismissing backdrop and the panel's container. dismiss hides
 * the keyboard, clears focus, detaches and notifies. Keyboard height comes from IME insets, with a
 * global-layout measurement used until the first IME inset arrives. That height becomes the
 * overlay's bottom padding and feeds updateKeyboardState, which can schedule a delayed dismiss.
 * The fields active, attached, keyboardVisible, imeInsetSeen and pendingHide are shared by these
 * paths; detachPanel resets the keyboard ones so each show starts fresh.
 */
package expo.modules.dalvator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.dalvator.ThemeColors;

/**
 * Hosts the NotePanel in its own full-screen overlay window with a tap-to-dismiss backdrop. The
 * panel is lifted above the keyboard by bottom padding, and the window closes when the keyboard
 * goes away. RecordPanel hosts the quick-note editor the same way.
 */
public final class NoteWindow {
    /** What the window hosts: the card it attaches, and its editor. */
    public interface Panel {
        EditText getEditText();

        LinearLayout getContainer();

        LinearLayout buildContainer();

        void setRootView(FrameLayout rootView);
    }

    public interface PanelCallbacks {
        void onShowingChanged();

        /**
         * Consulted both when the keyboard closes and again when the delayed dismiss runs; true at
         * either point keeps the window open.
         */
        boolean isKeepOpen();
    }

    private final Context context;
    private final WindowManager windowManager;
    private final InputMethodManager inputMethodManager;
    private final Handler handler;
    private final ThemeColors style;
    private final Panel panel;
    private final PanelCallbacks callbacks;

    /**
     * active reflects the caller's intent to show, while attached is true only after
     * WindowManager.addView succeeded. They can differ briefly during show, and they reset
     * together when attaching fails.
     */
    private FrameLayout overlay;
    private boolean active;
    private boolean attached;
    private boolean keyboardVisible;
    private boolean imeInsetSeen;
    private Runnable pendingHide;

    public NoteWindow(
        Context context,
        WindowManager windowManager,
        InputMethodManager inputMethodManager,
        Handler handler,
        ThemeColors style,
        Panel panel,
        PanelCallbacks callbacks
    ) {
        this.context = context;
        this.windowManager = windowManager;
        this.inputMethodManager = inputMethodManager;
        this.handler = handler;
        this.style = style;
        this.panel = panel;
        this.callbacks = callbacks;
    }

    public boolean isShowing() {
        return active;
    }

    /**
     * active is set before the callback and before attaching. onShowingChanged fires on show as
     * well as dismiss, and isShowing() already holds the new value when it runs.
     */
    public void show() {
        if (active) {
            return;
        }

        active = true;
        callbacks.onShowingChanged();
        attachPanel();
    }

    public void dismiss() {
        if (!active) {
            return;
        }

        // The keyboard is hidden while the editor is still attached, because hiding uses the
        // editor's window token.
        hideKeyboard();
        EditText editText = panel.getEditText();
        if (editText != null) {
            editText.clearFocus();
        }
        // Cleared before detaching so a delayed dismiss or retried focus that runs afterwards sees
        // the window as inactive.
        active = false;
        detachPanel();
        callbacks.onShowingChanged();
    }

    /**
     * Reapplies full-screen sizing to the attached overlay, reusing its current params, and
     * ignores failures from the window manager.
     */
    public void updateWindowLayout() {
        if (overlay == null || !attached) {
            return;
        }

        try {
            ViewGroup.LayoutParams layoutParams = overlay.getLayoutParams();
            WindowManager.LayoutParams params = layoutParams instanceof WindowManager.LayoutParams
                ? (WindowManager.LayoutParams) layoutParams
                : null;
            if (params == null) {
                params = createLayoutParams();
            }
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            windowManager.updateViewLayout(overlay, params);
        } catch (Exception ignored) {
        }

        FrameLayout view = overlay;
        // After the relayout, insets are requested again so the keyboard padding is recomputed for
        // the new size, provided the overlay is still attached.
        overlay.post(() -> {
            if (attached) {
                ViewCompat.requestApplyInsets(view);
            }
        });
    }

    public void hideKeyboard() {
        EditText editText = panel.getEditText();
        if (editText == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Posted so focus is requested after the view is laid out; the delayed retry runs only if the
     * window is still active and the editor kept focus.
     */
    public void focusEditor() {
        EditText editText = panel.getEditText();
        if (editText == null) {
            return;
        }

        editText.post(() -> {
            editText.requestFocusFromTouch();
            editText.requestFocus();
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            // Retry once in case the first request came before the window could take input.
            handler.postDelayed(() -> {
                if (active && editText.isFocused()) {
                    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    if (overlay != null) {
                        ViewCompat.requestApplyInsets(overlay);
                    }
                }
            }, 200L);
        });
    }

    /**
     * Also used as cleanup after failures. It cancels any pending hide, resets keyboard tracking,
     * detaches the container so it can be re-added later (a view may have only one parent), and
     * removes the overlay window.
     */
    public void detachPanel() {
        if (pendingHide != null) {
            handler.removeCallbacks(pendingHide);
        }
        pendingHide = null;
        keyboardVisible = false;
        imeInsetSeen = false;

        LinearLayout container = panel.getContainer();
        if (container != null) {
            ViewParent parent = container.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(container);
            }
            container.setVisibility(View.GONE);
        }

        if (overlay != null && attached) {
            try {
                windowManager.removeView(overlay);
            } catch (Exception ignored) {
            }
        }
        panel.setRootView(null);
        overlay = null;
        attached = false;
    }

    private void attachPanel() {
        if (attached) {
            return;
        }

        // buildContainer returns the cached container on later shows, so it is first removed from
        // any old parent before being added to the new overlay.
        LinearLayout container = panel.buildContainer();
        ViewParent parent = container.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(container);
        }
        container.setVisibility(View.VISIBLE);

        overlay = new FrameLayout(context);
        overlay.setClipChildren(false);
        overlay.setClipToPadding(false);

        View backdrop = new View(context);
        backdrop.setBackgroundColor(Color.parseColor("#1A000000"));
        backdrop.setOnClickListener(view -> dismiss());
        overlay.addView(backdrop, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // The card spans the width at its natural height and sits at the bottom, so the overlay's
        // bottom padding lifts it above the keyboard.
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM
        );
        overlay.addView(container, panelParams);

        // Root view, insets and focus are set up only once addView succeeds; until then the
        // overlay is not a window and has no insets.
        try {
            windowManager.addView(overlay, createLayoutParams());
            attached = true;
            panel.setRootView(overlay);
            setupInsets();
            overlay.post(() -> {
                EditText editText = panel.getEditText();
                if (editText != null) {
                    editText.requestFocusFromTouch();
                    editText.requestFocus();
                    editText.setSelection(editText.getText() == null ? 0 : editText.getText().length());
                }
                focusEditor();
            });
        } catch (Exception exception) {
            // Failure rolls show back: state is cleared and onShowingChanged fires a second time,
            // so listeners see isShowing() return to false.
            overlay = null;
            panel.setRootView(null);
            attached = false;
            active = false;
            callbacks.onShowingChanged();
        }
    }

    /**
     * Both dimensions fill the screen. Without FLAG_NOT_FOCUSABLE the window can take focus, which
     * the editor needs for keyboard input.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        // Android 8.0 and later require TYPE_APPLICATION_OVERLAY for app overlay windows;
        // TYPE_PHONE is used on older releases.
        int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            windowType,
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
            PixelFormat.TRANSLUCENT
        );
        params.gravity = Gravity.TOP | Gravity.START;
        // ADJUST_NOTHING keeps the window from resizing for the keyboard, so the inset padding
        // alone moves the panel; STATE_VISIBLE asks for the keyboard when the window gains focus.
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
        return params;
    }

    /**
     * Captures the overlay in a local so the listener and posted calls keep working on this
     * overlay even after the field is cleared or replaced.
     */
    private void setupInsets() {
        FrameLayout targetOverlay = overlay;
        imeInsetSeen = false;
        ViewCompat.setOnApplyWindowInsetsListener(targetOverlay, (view, insets) -> {
            int bottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
            int navBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            // Only the part of the bottom inset beyond the navigation bar counts as keyboard.
            int keyboardHeight = bottom > navBottom ? bottom : 0;
            if (keyboardHeight > 0) {
                imeInsetSeen = true;
            }
            view.setPadding(0, 0, 0, keyboardHeight);
            // Padding follows any positive height, but the keyboard counts as shown only above
            // 50dp, filtering out small insets.
            updateKeyboardState(keyboardHeight > style.dpToPx(50));
            // Insets are returned unconsumed, so child views still receive them.
            return insets;
        });
        targetOverlay.post(() -> ViewCompat.requestApplyInsets(targetOverlay));
        registerLayoutListener(targetOverlay);
    }

    // Fallback keyboard detection for when no keyboard insets are delivered.
    private void registerLayoutListener(FrameLayout targetOverlay) {
        // Measures the keyboard as the overlay height minus the visible frame's bottom, e.g. 2400
        // − 1500 = 900. It counts only above 150dp and stops for good once any IME inset has been
        // seen.
        targetOverlay.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (!attached || imeInsetSeen) {
                return;
            }
            Rect visible = new Rect();
            targetOverlay.getWindowVisibleDisplayFrame(visible);
            int fullHeight = targetOverlay.getHeight() > 0
                ? targetOverlay.getHeight()
                : context.getResources().getDisplayMetrics().heightPixels;
            int keyboardHeight = fullHeight - visible.bottom;
            boolean keyboardShown = keyboardHeight > style.dpToPx(150);
            if (keyboardShown) {
                // Padding changes trigger another layout pass; comparing first avoids setting the
                // same value repeatedly on each pass.
                if (targetOverlay.getPaddingBottom() != keyboardHeight) {
                    targetOverlay.setPadding(0, 0, 0, keyboardHeight);
                }
                updateKeyboardState(true);
            } else if (targetOverlay.getPaddingBottom() > 0) {
                // Resets only when padding is still applied, so updateKeyboardState(false) fires
                // once per close rather than on every layout.
                targetOverlay.setPadding(0, 0, 0, 0);
                updateKeyboardState(false);
            }
        });
    }

    // When the keyboard closes, dismiss the panel shortly after unless the host keeps it open.
    private void updateKeyboardState(boolean visible) {
        // Only a shown-to-hidden transition schedules a dismiss, so a window whose keyboard has
        // not yet appeared stays open.
        if (keyboardVisible && !visible && active && !callbacks.isKeepOpen()) {
            if (pendingHide != null) {
                handler.removeCallbacks(pendingHide);
            }
            // Rechecks the state when it runs, after 350ms, in case the window was dismissed or
            // the host asked to stay open meanwhile; a keyboard reappearing before then cancels
            // it.
            pendingHide = () -> {
                if (active && !callbacks.isKeepOpen()) {
                    dismiss();
                }
            };
            handler.postDelayed(pendingHide, 350L);
        } else if (visible && pendingHide != null) {
            handler.removeCallbacks(pendingHide);
            pendingHide = null;
        }

        keyboardVisible = visible;
    }
}
