/*
 * Shows a floating overlay window through the WindowManager that switches among three layouts: a
 * thin drag handle, an expanded action menu, and a round stop button while the host reports
 * recording. show builds the views and adds the window, hide removes it and drops every view
 * reference, and relayout and updateVisibleActions rebuild the content in place. Each rebuild runs
 * populateContainer, refreshViews and resetRecordingBall, then sizes the window through
 * updateLayoutSize using the width, height and inset of the current mode. Dragging the handle or
 * the stop button moves the window, snaps it to the nearer edge on release and saves the side and
 * vertical position through DalvaTorAnchorStore. The y is kept both in pixels and as a fraction so
 * it can be refitted to a new screen size.
 */
package expo.modules.dalvator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.dalvator.DalvaTorAnchor;
import app.dalvator.DalvaTorAnchorStore;
import app.dalvator.PopupGeometry;
import app.dalvator.ResourceIds;
import app.dalvator.ThemeColors;
import app.dalvator.WindowSize;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

/**
 * All overlay state lives in mutable fields. The view fields are filled by resetViews, which show
 * reaches through createRootLayout and updateVisibleActions calls directly, and hide sets them
 * back to null. Android requires the calls to come from the thread that owns these views.
 */
public final class DalvaTorController {

    /**
     * Host hooks. The three boolean queries are read on every mode decision and refresh, so their
     * answers decide which layout shows and how it is tinted. The on* methods report taps, state
     * changes and a failed addView.
     */
    public interface DalvaTorCallbacks {
        /**
         * True switches the overlay into RECORDING mode in currentMode and stops setMenuExpanded
         * from opening the menu.
         */
        boolean isRecording();

        /**
         * Sent by the note menu item after the menu has been collapsed.
         */
        void onNoteRequested();

        /**
         * Sent after show succeeds, after hide, after relayout and after each real change of
         * menuExpanded.
         */
        void onStateChanged();

        /**
         * When true, refreshViews dims the clip item to 0.74 alpha, tints its icon with the accent
         * color and highlights the handle pill.
         */
        boolean isPaused();

        void onClipRequested();

        /**
         * Sent both by the record menu item and by a click on the stop button shown while
         * recording.
         */
        void onRecordRequested();

        /**
         * Sent when WindowManager.addView throws. The controller then stays detached, so a later
         * show call builds the window again.
         */
        void onShowFailed();

        /**
         * When true, refreshViews highlights the handle pill and picks the muted icon color for
         * the note and clip icons.
         */
        boolean isMuted();
    }

    /**
     * Layout the root container currently holds. currentMode derives it with RECORDING taking
     * priority over menuExpanded, and the size and inset getters switch on it.
     */
    private enum DockMode {
        HANDLE,
        MENU,
        RECORDING
    }

    /**
     * Groups the three views createRecordingBall builds so resetViews can take them from one call.
     * Equality and hashing compare the views themselves.
     */
    private static final class RecordingBallViews {
        private final FrameLayout button;
        private final FrameLayout coreView;
        private final ImageView iconView;

        public RecordingBallViews(FrameLayout button, FrameLayout coreView, ImageView iconView) {
            Intrinsics.checkNotNullParameter(button, "button");
            Intrinsics.checkNotNullParameter(coreView, "coreView");
            Intrinsics.checkNotNullParameter(iconView, "iconView");
            this.button = button;
            this.coreView = coreView;
            this.iconView = iconView;
        }

        public final FrameLayout getButton() {
            return button;
        }

        public final FrameLayout getCoreView() {
            return coreView;
        }

        public final ImageView getIconView() {
            return iconView;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof RecordingBallViews)) {
                return false;
            }
            RecordingBallViews other = (RecordingBallViews) o;
            if (!Intrinsics.areEqual(button, other.button)) {
                return false;
            }
            if (!Intrinsics.areEqual(coreView, other.coreView)) {
                return false;
            }
            if (!Intrinsics.areEqual(iconView, other.iconView)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Combines the three view hashes with the multiplier 31, over the same fields equals
            // compares.
            return (button.hashCode() * 31 + coreView.hashCode()) * 31 + iconView.hashCode();
        }

        @Override
        public String toString() {
            return "RecordingBallViews(button=" + button + ", coreView=" + coreView + ", iconView=" + iconView + ")";
        }
    }

    /**
     * A menu item's clickable frame and its icon, kept so refreshViews can restyle them later.
     */
    private static final class ActionButtonViews {
        private final FrameLayout button;
        private final ImageView iconView;

        public ActionButtonViews(FrameLayout button, ImageView iconView) {
            Intrinsics.checkNotNullParameter(button, "button");
            Intrinsics.checkNotNullParameter(iconView, "iconView");
            this.button = button;
            this.iconView = iconView;
        }

        public final FrameLayout getButton() {
            return button;
        }

        public final ImageView getIconView() {
            return iconView;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ActionButtonViews)) {
                return false;
            }
            ActionButtonViews other = (ActionButtonViews) o;
            if (!Intrinsics.areEqual(button, other.button)) {
                return false;
            }
            if (!Intrinsics.areEqual(iconView, other.iconView)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return button.hashCode() * 31 + iconView.hashCode();
        }

        @Override
        public String toString() {
            return "DockActionButtonViews(button=" + button + ", iconView=" + iconView + ")";
        }
    }

    /**
     * Moves the overlay window by raw screen coordinates, so the finger delta does not change as
     * the view moves under it. A new instance is attached to each handle and each stop button, so
     * every view keeps its own drag state.
     */
    private final class DragTouchListener implements View.OnTouchListener {
        /**
         * Distance in pixels a pointer must travel before the gesture counts as a drag rather than
         * a tap.
         */
        private final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        private boolean dragging;
        private float downX;
        private float downY;
        /**
         * Window position captured at ACTION_DOWN. Each move sets the window to this start plus
         * the total finger delta, so small rounding steps do not add up.
         */
        private int startX;
        private int startY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            Intrinsics.checkNotNullParameter(view, "view");
            Intrinsics.checkNotNullParameter(event, "event");
            final WindowManager.LayoutParams params = layoutParams;
            // layoutParams is only set once addView succeeds and is cleared by hide, so without it
            // the event is left unhandled.
            if (params == null) {
                return false;
            }

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = params.x;
                    startY = params.y;
                    dragging = false;
                    // Returning true on DOWN is what makes Android deliver the following MOVE and
                    // UP events to this listener.
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    final int deltaX = (int) (event.getRawX() - downX);
                    final int deltaY = (int) (event.getRawY() - downY);
                    // Say the slop were 8 px: a move of 5 px right and 3 px down stays a tap. Once
                    // either axis goes past 8, the gesture stays a drag for the rest of the touch.
                    if (!dragging && (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop)) {
                        dragging = true;
                    }
                    if (!dragging) {
                        return true;
                    }

                    // For example, a start x of 900 and a finger moved 120 px left gives x 780
                    // before clamping.
                    params.x = startX + deltaX;
                    params.y = startY + deltaY;
                    // The window is clamped on every move, so it cannot be dragged past the edges
                    // computed for the current mode.
                    clampToScreen(params);
                    updateWindowLayout(params);
                    return true;
                }
                case MotionEvent.ACTION_UP:
                    // Because this listener consumes the events, the view's normal click handling
                    // never runs on its own. A release without a drag therefore calls
                    // performClick, which toggles the menu or stops recording.
                    if (!dragging && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        view.performClick();
                    } else if (dragging) {
                        finishDrag(view, params);
                    }
                    return true;
                // A cancelled drag still snaps and saves, but a cancelled tap does nothing.
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        finishDrag(view, params);
                    }
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Picks the dock side from where the window was released. isInLeftHalf gets the window x,
         * the width of the current mode and the screen width.
         */
        private void finishDrag(View view, final WindowManager.LayoutParams params) {
            final boolean nextDockedLeft = PopupGeometry.INSTANCE.isInLeftHalf(
                    params.x,
                    getModeWidth(),
                    measureScreen().width()
            );
            // dockedLeft is updated before the rebuild so the new layout, margins and corner
            // drawable all use the new side.
            final boolean dockChanged = nextDockedLeft != dockedLeft;
            dockedLeft = nextDockedLeft;
            if (dockChanged) {
                // The dock side changed, so the views are rebuilt after the current touch event.
                final DalvaTorController controller = DalvaTorController.this;
                view.post(() -> refreshAfterDock(controller));
            } else {
                // y is read before applyHorizontalPosition clamps the params and is put back
                // afterwards. The saved value is this captured y.
                final int paramY = params.y;
                // Snaps x to the edge on the current side rather than leaving the window where the
                // finger let go.
                applyHorizontalPosition(params);
                setYAndClamp(params, paramY);
                updateWindowLayout(params);
                persistPosition(paramY);
            }
        }

        /**
         * Runs as a posted task. It returns early if hide has cleared layoutParams in the
         * meantime; otherwise it rebuilds the content in the same order relayout uses, then snaps
         * x, restores y and saves the anchor.
         */
        private void refreshAfterDock(final DalvaTorController controller) {
            WindowManager.LayoutParams params = controller.layoutParams;
            if (params == null) {
                return;
            }

            final int paramY = params.y;
            controller.populateContainer(controller.rootLayout);
            controller.refreshViews();
            controller.resetRecordingBall();
            controller.applyHorizontalPosition(params);
            controller.setYAndClamp(params, paramY);
            controller.updateWindowLayout(params);
            controller.persistPosition(paramY);
        }
    }

    private final Context context;
    /**
     * Window root. It is assigned only after addView succeeds, and the methods that read it skip
     * their work while it is null.
     */
    private FrameLayout rootLayout;
    private LinearLayout menuLayout;
    private FrameLayout handleLayout;
    /**
     * The thin pill inside the handle, which refreshViews restyles to show the highlight.
     */
    private View handleChild;
    /**
     * The menu item fields stay null when their action is not in the visible list, and
     * refreshViews checks each one before styling it.
     */
    private FrameLayout recordButton;
    private FrameLayout noteButton;
    private FrameLayout clipButton;
    private FrameLayout recordingButton;
    private ImageView recordIcon;
    private ImageView noteIcon;
    private ImageView clipIcon;
    private ImageView recordingIcon;
    private FrameLayout recordingCore;
    /**
     * Shared with the window manager after show. Drag, resize and snap all edit this object in
     * place and push it with updateWindowLayout.
     */
    private WindowManager.LayoutParams layoutParams;
    private boolean attached = false;
    /**
     * setMenuExpanded never sets this true while recording. currentMode ignores it while recording
     * in any case, and hide resets it.
     */
    private boolean menuExpanded = false;
    /**
     * Screen edge the overlay snaps to. show loads it from the stored anchor, the end of a drag
     * changes it, and it is saved together with the position.
     */
    private boolean dockedLeft;
    /**
     * Pixel y the layout falls back to. persistedYFraction holds the same position as 0..1 of the
     * usable range, and relayout rebuilds the pixels from it after a size change.
     */
    private Integer persistedY;
    private Float persistedYFraction;
    /**
     * True while the menu fade-out runs. updateMode then ignores every mode change except a switch
     * to RECORDING, which cancels the fade.
     */
    private boolean pendingCollapseAnimation = false;
    /**
     * Mode that populateContainer last built. updateMode compares against it to skip rebuilds, and
     * setting it to null forces the next rebuild.
     */
    private DockMode lastRenderedMode;
    private final WindowManager windowManager;
    private final ThemeColors themeColors;
    private final DalvaTorCallbacks callbacks;
    /**
     * Action keys requested by the host. Only note, record and clip are recognized, and they
     * always appear in that fixed order.
     */
    private List<String> visibleActions;

    /**
     * Only stores the dependencies. No view or window exists until show.
     */
    public DalvaTorController(Context context, WindowManager windowManager, ThemeColors style, DalvaTorCallbacks callbacks) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(windowManager, "windowManager");
        Intrinsics.checkNotNullParameter(style, "style");
        Intrinsics.checkNotNullParameter(callbacks, "callbacks");
        this.context = context;
        this.windowManager = windowManager;
        this.themeColors = style;
        this.callbacks = callbacks;
        this.visibleActions = CollectionsKt.emptyList();
    }

    /**
     * Records the requested actions even when already attached, but only a detached controller
     * builds the window. Later action changes go through updateVisibleActions.
     */
    public final void show(List<String> nextVisibleActions) {
        Intrinsics.checkNotNullParameter(nextVisibleActions, "nextVisibleActions");
        visibleActions = nextVisibleActions;
        if (attached) {
            return;
        }

        FrameLayout root = createRootLayout();
        WindowManager.LayoutParams params = createLayoutParams();
        // A stored anchor supplies the side and y. Without one, dockedLeft is false and y comes
        // from the centered initial position.
        DalvaTorAnchor storedAnchor = DalvaTorAnchorStore.INSTANCE.loadAnchor(context);
        Point initialPosition = computeInitialPosition();

        dockedLeft = storedAnchor != null ? storedAnchor.isDockedLeft() : false;
        Float yFraction = storedAnchor != null ? storedAnchor.getYFraction() : null;
        // When the anchor has no fraction, or there is no anchor, the fraction is derived from a
        // pixel y so the rest of show works only from the fraction.
        if (yFraction == null) {
            yFraction = fractionFromY(storedAnchor != null ? storedAnchor.getY() : initialPosition.y);
        }
        persistedYFraction = yFraction;
        // Converting back through the fraction fits the stored y into the range of the current
        // screen.
        persistedY = yFromFraction(yFraction);
        // updateLayoutSize replaces this x, snapping it to the docked edge or setting it to zero
        // in menu mode.
        params.x = initialPosition.x;
        // The views are built and sized before addView so the window first appears at its final
        // size and place. refreshViews does not rebuild here because rootLayout is still unset.
        populateContainer(root);
        updateLayoutSize(params, persistedY != null ? persistedY : initialPosition.y);
        refreshViews();
        resetRecordingBall();

        // The fields are set only after addView succeeds, so a failure leaves attached false.
        try {
            windowManager.addView(root, params);
            rootLayout = root;
            layoutParams = params;
            attached = true;
            callbacks.onStateChanged();
        } catch (Exception error) {
            callbacks.onShowFailed();
        }
    }

    /**
     * Animations are stopped first, so any collapse end action that still runs finds
     * pendingCollapseAnimation false and returns.
     */
    public final void hide() {
        cancelAnimations();
        resetRecordingBallTransform();
        FrameLayout root = rootLayout;
        // If no root exists, nothing was shown, so the method returns without sending
        // onStateChanged.
        if (root == null) {
            return;
        }

        if (attached) {
            try {
                // Removal errors are ignored so the references below are still cleared.
                windowManager.removeView(root);
            } catch (Exception ignored) {
            }
        }

        // Every view reference is dropped, and a later show builds fresh views through
        // createRootLayout.
        rootLayout = null;
        handleLayout = null;
        handleChild = null;
        menuLayout = null;
        recordingButton = null;
        recordingCore = null;
        recordingIcon = null;
        noteButton = null;
        noteIcon = null;
        clipButton = null;
        clipIcon = null;
        recordButton = null;
        recordIcon = null;
        layoutParams = null;
        attached = false;
        menuExpanded = false;
        // The position is cleared here, so the next show reloads it from the anchor store.
        persistedY = null;
        persistedYFraction = null;
        lastRenderedMode = null;
        callbacks.onStateChanged();
    }

    /**
     * Refits the overlay to the current screen bounds. The pixel y is recomputed from the saved
     * fraction, or only clamped when no fraction exists.
     */
    public final void relayout() {
        if (!attached) {
            return;
        }

        if (persistedYFraction != null) {
            persistedY = yFromFraction(persistedYFraction);
        } else {
            persistedY = persistedY != null ? Integer.valueOf(computeMenuTopMargin(persistedY)) : null;
        }

        // The existing views are re-added rather than recreated, so margins and sizes that depend
        // on the screen size are computed again.
        populateContainer(rootLayout);
        refreshViews();
        resetRecordingBall();
        WindowManager.LayoutParams params = layoutParams;
        if (params != null) {
            updateLayoutSize(params, persistedY != null ? persistedY : params.y);
            updateWindowLayout(params);
        }
        callbacks.onStateChanged();
    }

    /**
     * Recreates every view, because menu items are built once per action list. It also works while
     * detached: the views are made, but with no root or params there is nothing to lay out.
     */
    public final void updateVisibleActions(List<String> nextVisibleActions) {
        Intrinsics.checkNotNullParameter(nextVisibleActions, "nextVisibleActions");
        visibleActions = nextVisibleActions;
        resetViews();
        // Clearing lastRenderedMode makes the next updateMode rebuild even when the mode has not
        // changed.
        lastRenderedMode = null;
        populateContainer(rootLayout);
        refreshViews();
        resetRecordingBall();
        WindowManager.LayoutParams params = layoutParams;
        if (params != null) {
            updateLayoutSize(params, persistedY != null ? persistedY : params.y);
            updateWindowLayout(params);
        }
    }

    /**
     * Closes the menu with the same animation as a scrim tap. It does nothing, and sends no
     * callback, when the menu is already closed.
     */
    public final void collapseMenu() {
        setMenuExpanded(false);
    }

    /**
     * Rebuilds all child views before creating the root, so each show starts from new views that
     * match visibleActions. Clipping is off so scaled or translated children are not cut off.
     */
    private FrameLayout createRootLayout() {
        resetViews();

        FrameLayout root = new FrameLayout(context);
        root.setClipChildren(false);
        root.setClipToPadding(false);
        return root;
    }

    /**
     * TYPE_APPLICATION_OVERLAY is required from Android O onward, and TYPE_PHONE is used before
     * that. The flags keep the window from taking focus or blocking touches outside its bounds,
     * and let it be placed in screen coordinates.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT
        );
        // Top-start gravity makes x and y offsets from the top start corner, which all the
        // position math here relies on.
        params.gravity = Gravity.TOP | Gravity.START;
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        return params;
    }

    /**
     * Recording overrides menuExpanded, so a recording that starts while the menu is open shows
     * the stop button.
     */
    private DockMode currentMode() {
        if (callbacks.isRecording()) {
            return DockMode.RECORDING;
        }
        return menuExpanded ? DockMode.MENU : DockMode.HANDLE;
    }

    /**
     * The overlay starts at the right edge (screen width minus mode width, never negative),
     * centered vertically but at least 24 dp from the top. For example, if dpToPx maps 28 to 84
     * and 62 to 186 on a 1080x2400 screen in handle mode, x is 996 and y is 1200 - 93 = 1107.
     */
    private Point computeInitialPosition() {
        Rect screenBounds = measureScreen();
        int handleY = Math.max(themeColors.dpToPx(24), screenBounds.height() / 2 - getModeHeight() / 2);
        int handleX = Math.max(0, screenBounds.width() - getModeWidth());
        return new Point(handleX, handleY);
    }

    /**
     * At least one, so the menu height is never zero even when no action is recognized.
     */
    private int getMenuItemCount() {
        return Math.max(1, filterVisibleActions().size());
    }

    private int getHandleHeight() {
        return themeColors.dpToPx(62);
    }

    /**
     * Margin that places the menu inside the full-screen root at the docked edge. It is only used
     * while building MENU mode, so the width and inset are the menu's.
     */
    private int computeMenuLeftMargin() {
        Rect screenBounds = measureScreen();
        int inset = getModeInset();
        return PopupGeometry.INSTANCE.dockedPosition(
                dockedLeft,
                screenBounds.width(),
                getModeWidth(),
                inset
        );
    }

    /**
     * Clamps a handle y with a 24 dp inset and the height of the current mode. In menu mode this
     * keeps the taller menu on screen.
     */
    private int computeMenuTopMargin(int handleY) {
        Rect screenBounds = measureScreen();
        int inset = themeColors.dpToPx(24);
        return PopupGeometry.INSTANCE.clampVertical(
                handleY,
                screenBounds.height(),
                getModeHeight(),
                inset
        );
    }

    /**
     * Public. It first lets updateMode rebuild without animation if the mode changed, then
     * restyles only the views that exist for the current action list.
     */
    public final void refreshViews() {
        updateMode(false);

        boolean recording = callbacks.isRecording();
        boolean paused = callbacks.isPaused();

        if (handleLayout != null) {
            // The handle description switches between two strings according to menuExpanded. It is
            // also set once when the handle is created.
            handleLayout.setContentDescription(menuExpanded ? "收起悬浮菜单" : "展开悬浮菜单");
            handleLayout.setBackground(themeColors.createTransparentDrawable());
            handleLayout.setAlpha(1f);
        }
        // The pill is highlighted when the menu is open, or when the host reports muted, recording
        // or paused.
        boolean highlightedHandle = menuExpanded || callbacks.isMuted() || recording || paused;
        if (handleChild != null) {
            handleChild.setBackground(themeColors.createPillDrawable(highlightedHandle));
            handleChild.setAlpha(1f);
        }
        if (menuLayout != null) {
            // The corner drawable depends on the side and on whether the current mode has a
            // positive inset.
            menuLayout.setBackground(themeColors.createCornerDrawable(
                    dockedLeft,
                    getModeInset() > 0
            ));
            menuLayout.setElevation(themeColors.dpToPx(16));
        }
        if (recordingCore != null) {
            recordingCore.setBackground(themeColors.createDotDrawable());
            recordingCore.setElevation(0f);
            recordingCore.setTranslationZ(0f);
        }
        if (recordingIcon != null) {
            recordingIcon.setImageResource(ResourceIds.stopIcon);
            recordingIcon.setColorFilter(Color.WHITE);
        }
        if (noteButton != null) {
            // While recording, the note item is dimmed to 0.52 and its icon takes the divider
            // color.
            noteButton.setAlpha(recording ? 0.52f : 1f);
        }
        if (noteIcon != null) {
            noteIcon.setColorFilter(
                    recording ? themeColors.getDividerColor() : themeColors.getIconColor(callbacks.isMuted()));
        }
        if (clipButton != null) {
            clipButton.setAlpha(paused ? 0.74f : 1f);
        }
        if (clipIcon != null) {
            clipIcon.setColorFilter(
                    paused ? themeColors.getPrimaryAccentColor() : themeColors.getIconColor(callbacks.isMuted())
            );
        }
        // The record item always shows the record icon with the placeholder tint, whatever the
        // recording state.
        if (recordButton != null) {
            recordButton.setBackground(null);
        }
        if (recordButton != null) {
            recordButton.setAlpha(1f);
        }
        if (recordIcon != null) {
            recordIcon.setImageResource(ResourceIds.recordIcon);
        }
        if (recordIcon != null) {
            recordIcon.setColorFilter(themeColors.getPlaceholderColor());
        }
    }

    /**
     * Rebuilds the container only when the mode differs from the one last rendered. With animate
     * true, it fades the menu out when going from MENU to HANDLE and animates it in when opening.
     */
    private void updateMode(boolean animate) {
        FrameLayout containerLayout = rootLayout;
        if (containerLayout == null) {
            return;
        }

        DockMode mode = currentMode();
        // While a collapse runs, only a switch to recording interrupts it. Other changes wait for
        // the end action, which rebuilds from whatever mode is current by then.
        if (pendingCollapseAnimation) {
            if (mode != DockMode.RECORDING) {
                return;
            }
            cancelAnimations();
        } else if (lastRenderedMode == mode) {
            return;
        }

        DockMode previousMode = lastRenderedMode;
        // This path returns early because animateMenuCollapse swaps the views itself when the fade
        // ends.
        if (animate
                && previousMode == DockMode.MENU
                && mode == DockMode.HANDLE
                && areAnimationsEnabled()) {
            animateMenuCollapse(containerLayout);
            return;
        }

        // The order matters: stop stale animations, swap the views, clear leftover scale and
        // alpha, then resize the window for the new mode.
        cancelAnimations();
        populateContainer(containerLayout);
        resetHandleAndMenuVisuals();
        reapplyLayoutParams();

        // The menu animates in only after it has been added and the window resized.
        if (animate && mode == DockMode.MENU && areAnimationsEnabled()) {
            animateMenuIn();
        }
    }

    /**
     * The flag is cleared first, so a pending collapse end action returns early.
     */
    private void cancelAnimations() {
        pendingCollapseAnimation = false;
        if (menuLayout != null) {
            ViewPropertyAnimator menuAnimator = menuLayout.animate();
            if (menuAnimator != null) {
                menuAnimator.cancel();
            }
        }
        if (handleLayout != null) {
            ViewPropertyAnimator handleAnimator = handleLayout.animate();
            if (handleAnimator != null) {
                handleAnimator.cancel();
            }
        }
    }

    /**
     * Falls back to an immediate swap when there is no menu view to fade.
     */
    private void animateMenuCollapse(final FrameLayout containerLayout) {
        View currentChild = menuLayout;
        if (currentChild == null) {
            populateContainer(containerLayout);
            resetHandleAndMenuVisuals();
            reapplyLayoutParams();
            return;
        }

        // The menu shrinks toward the docked edge, pivoting on its left edge when docked left and
        // on its right edge otherwise, and slides 8 dp toward that edge.
        pendingCollapseAnimation = true;
        float translateX = themeColors.dpToPx(8) * (dockedLeft ? -1f : 1f);
        currentChild.setPivotX(dockedLeft ? 0f : currentChild.getWidth());
        currentChild.setPivotY(getPivotYForView(currentChild));
        currentChild.animate()
                .alpha(0f)
                .scaleX(0.60f)
                .scaleY(0.82f)
                .translationX(translateX)
                .setDuration(130L)
                .setInterpolator(new AccelerateInterpolator(1.4f))
                .withEndAction(() -> {
                    // A newer state change cancels the pending collapse.
                    if (!pendingCollapseAnimation) {
                        return;
                    }
                    pendingCollapseAnimation = false;
                    FrameLayout localRoot = rootLayout;
                    if (localRoot == null) {
                        return;
                    }
                    // Scale and alpha are reset before the menu is detached, so reopening starts
                    // from the normal state.
                    resetMenuVisuals();
                    populateContainer(localRoot);
                    reapplyLayoutParams();
                    // The handle animates in only after the window has shrunk to handle size.
                    animateHandleIn();
                })
                .start();
    }

    /**
     * Alpha is zeroed at once so the menu does not flash at full size. The pivot and scale wait
     * for a post because the width is known only after layout, and the animation ends at 0.98
     * alpha.
     */
    private void animateMenuIn() {
        LinearLayout currentMenu = menuLayout;
        if (currentMenu == null) {
            return;
        }

        currentMenu.setAlpha(0f);
        float direction = dockedLeft ? -1f : 1f;
        float translateX = themeColors.dpToPx(10) * direction;
        currentMenu.post(() -> {
            currentMenu.setPivotX(dockedLeft ? 0f : currentMenu.getWidth());
            currentMenu.setPivotY(getPivotYForView(currentMenu));
            currentMenu.setScaleX(0.58f);
            currentMenu.setScaleY(0.82f);
            currentMenu.setTranslationX(translateX);
            currentMenu.animate()
                    .alpha(0.98f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .translationX(0f)
                    .setDuration(190L)
                    .setInterpolator(new DecelerateInterpolator(1.7f))
                    .start();
        });
    }

    /**
     * Without animations the handle is simply reset. Otherwise it grows from half width and 0.78
     * height, pivoting on the docked edge.
     */
    private void animateHandleIn() {
        FrameLayout currentHandle = handleLayout;
        if (currentHandle == null) {
            return;
        }
        if (!areAnimationsEnabled()) {
            resetHandleVisuals();
            return;
        }

        currentHandle.setAlpha(0f);
        currentHandle.post(() -> {
            currentHandle.setPivotX(dockedLeft ? 0f : currentHandle.getWidth());
            currentHandle.setPivotY(currentHandle.getHeight() / 2f);
            currentHandle.setScaleX(0.50f);
            currentHandle.setScaleY(0.78f);
            currentHandle.animate()
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(180L)
                    .setInterpolator(new DecelerateInterpolator(1.6f))
                    .start();
        });
    }

    /**
     * Removes all children and adds the views for the current mode, recording that mode in
     * lastRenderedMode. Every rebuild path goes through here.
     */
    private void populateContainer(FrameLayout containerLayout) {
        if (containerLayout == null) {
            return;
        }
        containerLayout.removeAllViews();
        lastRenderedMode = currentMode();

        switch (lastRenderedMode) {
            case RECORDING:
                // The stop button is 50 dp square, matching getModeWidth and getModeHeight for
                // RECORDING.
                if (recordingButton != null) {
                    containerLayout.addView(
                            recordingButton,
                            new FrameLayout.LayoutParams(
                                    themeColors.dpToPx(50),
                                    themeColors.dpToPx(50)
                            )
                    );
                }
                return;
            case MENU:
                // The scrim fills the full-screen window behind the menu, so a tap anywhere
                // outside the menu closes it.
                containerLayout.addView(
                        createMenuScrim(),
                        new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                        )
                );
                if (menuLayout != null) {
                    FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(
                            themeColors.dpToPx(168),
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    menuParams.leftMargin = computeMenuLeftMargin();
                    // Without a saved y, the menu top is clamped from 0, which puts it at the top
                    // inset.
                    menuParams.topMargin = computeMenuTopMargin(persistedY != null ? persistedY : 0);
                    containerLayout.addView(menuLayout, menuParams);
                }
                return;
            case HANDLE:
            default:
                break;
        }

        // The handle box is 28 by 62 dp, matching the HANDLE sizes.
        if (handleLayout != null) {
            containerLayout.addView(
                    handleLayout,
                    new FrameLayout.LayoutParams(
                            themeColors.dpToPx(28),
                            themeColors.dpToPx(62)
                    )
            );
        }
    }

    /**
     * Sets x from dockedLeft and the width and inset of the current mode, then clamps the whole
     * position.
     */
    private void applyHorizontalPosition(WindowManager.LayoutParams params) {
        Rect screenBounds = measureScreen();
        int inset = getModeInset();
        params.x = PopupGeometry.INSTANCE.dockedPosition(
                dockedLeft,
                screenBounds.width(),
                getModeWidth(),
                inset
        );
        clampToScreen(params);
    }

    /**
     * The single place that sizes the window for the current mode. In handle and recording modes,
     * y comes from fallbackY before x is snapped.
     */
    private void updateLayoutSize(WindowManager.LayoutParams params, int fallbackY) {
        if (currentMode() == DockMode.MENU) {
            // The expanded menu covers the whole screen so taps outside it can collapse it.
            Rect screenBounds = measureScreen();
            params.width = screenBounds.width();
            params.height = screenBounds.height();
            // Zero offsets put the full-screen root at the corner, so the menu margins act as
            // screen coordinates.
            params.x = 0;
            params.y = 0;
        } else {
            params.width = getModeWidth();
            params.height = getModeHeight();
            setYAndClamp(params, fallbackY);
            applyHorizontalPosition(params);
        }
    }

    /**
     * Requests to open become closed while recording. An unchanged state returns without telling
     * the host.
     */
    private void setMenuExpanded(boolean expanded) {
        boolean nextState = expanded && !callbacks.isRecording();
        if (menuExpanded == nextState) {
            return;
        }
        menuExpanded = nextState;
        // updateMode(true) runs first so it can animate. The refreshViews that follows calls
        // updateMode(false), which finds the mode already rendered or a collapse pending and does
        // nothing.
        updateMode(true);
        refreshViews();
        callbacks.onStateChanged();
    }

    /**
     * The usable range runs from 24 dp to screen height minus handle height minus 24 dp, and y is
     * clamped into it and divided by its length. If 24 dp is 72 px and the handle is 186 px on a
     * 2400 px screen, the range is 72..2142 (2070 px), so y 1107 gives 1035 / 2070 = 0.5.
     */
    private float fractionFromY(int y) {
        Rect screenBounds = measureScreen();
        int minY = themeColors.dpToPx(24);
        int maxY = Math.max(minY, screenBounds.height() - getHandleHeight() - minY);
        // At least 1, so a screen too short for the range does not divide by zero.
        int range = Math.max(1, maxY - minY);
        int clampedY = RangesKt.coerceIn(y, minY, maxY);
        return RangesKt.coerceIn((float) (clampedY - minY) / range, 0f, 1f);
    }

    /**
     * Inverse of fractionFromY over the same handle-based range, whatever the mode. On the
     * 72..2142 range, 0.5 gives 72 + 2070 * 0.5 = 1107. The final clamp covers a collapsed range,
     * where the minimum length of 1 could push y one pixel past maxY.
     */
    private int yFromFraction(float fraction) {
        Rect screenBounds = measureScreen();
        int minY = themeColors.dpToPx(24);
        int maxY = Math.max(minY, screenBounds.height() - getHandleHeight() - minY);
        float clampedFraction = RangesKt.coerceIn(fraction, 0f, 1f);
        int y = (int) (minY + Math.max(1, maxY - minY) * clampedFraction);
        return RangesKt.coerceIn(y, minY, maxY);
    }

    /**
     * Before Android O there is no global animator switch to query, so animations count as
     * enabled.
     */
    private boolean areAnimationsEnabled() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || ValueAnimator.areAnimatorsEnabled();
    }

    /**
     * With a saved y, the pivot is the handle's center measured from the menu top and limited to
     * the view height, so the menu grows from the handle. For an unclamped handle y of 1107 and a
     * 186 px handle, the menu top is also 1107 and the pivot is 93.
     */
    private float getPivotYForView(View view) {
        Integer currentY = this.persistedY;
        if (currentY != null) {
            int handleY = currentY;
            int menuTop = computeMenuTopMargin(handleY);
            // Pivot around the handle's center relative to the menu's top.
            return RangesKt.coerceIn(
                    (float) (handleY + themeColors.dpToPx(62) / 2 - menuTop),
                    0.0f,
                    Math.max(1.0f, (float) view.getHeight())
            );
        }
        // Without a saved y, the view's vertical center is used.
        return view.getHeight() / 2.0f;
    }

    /**
     * Updates both in-memory forms of y and writes the side, the pixel y and the fraction to the
     * anchor store.
     */
    private void persistPosition(int y) {
        persistedY = y;
        persistedYFraction = fractionFromY(y);
        DalvaTorAnchorStore.INSTANCE.saveAnchor(
                context,
                new DalvaTorAnchor(dockedLeft, y, persistedYFraction)
        );
    }

    /**
     * From Android R, the size comes from PopupGeometry.computeSize over the current and maximum
     * window bounds. Earlier versions use the default display metrics.
     */
    private Rect measureScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Rect currentBounds = windowManager.getCurrentWindowMetrics().getBounds();
            Intrinsics.checkNotNullExpressionValue(currentBounds, "getBounds(...)");
            Rect maximumBounds = windowManager.getMaximumWindowMetrics().getBounds();
            Intrinsics.checkNotNullExpressionValue(maximumBounds, "getBounds(...)");
            WindowSize windowSize = PopupGeometry.INSTANCE.computeSize(
                    currentBounds.width(),
                    currentBounds.height(),
                    maximumBounds.width(),
                    maximumBounds.height()
            );
            return new Rect(
                    0,
                    0,
                    windowSize.width(),
                    windowSize.height()
            );
        }

        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * x is clamped with the mode's width and inset, and y with the mode's height and a fixed 24 dp
     * inset.
     */
    private void clampToScreen(WindowManager.LayoutParams params) {
        Rect screenBounds = measureScreen();
        int width = getModeWidth();
        int height = getModeHeight();
        int inset = getModeInset();
        int safeVerticalInset = themeColors.dpToPx(24);
        params.x = PopupGeometry.INSTANCE.clampHorizontal(params.x, screenBounds.width(), width, inset);
        params.y = PopupGeometry.INSTANCE.clampVertical(
                params.y,
                screenBounds.height(),
                height,
                safeVerticalInset
        );
    }

    private void setYAndClamp(WindowManager.LayoutParams params, int startY) {
        params.y = startY;
        clampToScreen(params);
    }

    /**
     * Resizes the window after a mode swap, preferring the saved y over the window's current y.
     */
    private void reapplyLayoutParams() {
        WindowManager.LayoutParams params = layoutParams;
        if (params == null) {
            return;
        }
        updateLayoutSize(params, persistedY != null ? persistedY : params.y);
        updateWindowLayout(params);
    }

    /**
     * Does nothing before show attaches the window. Update errors are ignored, so a window that is
     * already gone does not throw here.
     */
    private void updateWindowLayout(WindowManager.LayoutParams params) {
        if (!attached) {
            return;
        }

        try {
            windowManager.updateViewLayout(rootLayout, params);
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the handle, menu and stop button afresh and clears the action views, then adds one
     * menu item per visible action in the fixed order. The container keeps the old views until
     * populateContainer runs.
     */
    private void resetViews() {
        handleLayout = createHandleView();
        // The pill is the handle's only child, added in createHandleView.
        handleChild = handleLayout != null ? handleLayout.getChildAt(0) : null;
        menuLayout = createMenuLayout();
        RecordingBallViews recordingViews = createRecordingBall();
        recordingButton = recordingViews.getButton();
        recordingCore = recordingViews.getCoreView();
        recordingIcon = recordingViews.getIconView();
        noteButton = null;
        noteIcon = null;
        clipButton = null;
        clipIcon = null;
        recordButton = null;
        recordIcon = null;

        // filterVisibleActions has already dropped unknown keys, so the switch only sees the three
        // it handles.
        List<String> actions = filterVisibleActions();
        for (String action : actions) {
            switch (action) {
                case "note":
                    addNoteButton();
                    break;
                case "record":
                    addRecordButton();
                    break;
                case "clip":
                    addClipButton();
                    break;
            }
        }
    }

    /**
     * The order comes from the fixed list, not from the caller's list, and duplicates in
     * visibleActions still yield each item at most once.
     */
    private List<String> filterVisibleActions() {
        Iterable<String> actionOrder = CollectionsKt.listOf("note", "record", "clip");
        List<String> filtered = new ArrayList<>();
        for (String action : actionOrder) {
            if (visibleActions.contains(action)) {
                filtered.add(action);
            }
        }
        return filtered;
    }

    /**
     * Vertical stack whose 5 dp top and bottom padding getModeHeight adds to the item heights. It
     * is clickable so taps on gaps are not passed to the scrim behind it.
     */
    private LinearLayout createMenuLayout() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setClickable(true);
        layout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        layout.setClipChildren(false);
        layout.setClipToPadding(false);
        layout.setPadding(0, themeColors.dpToPx(5), 0, themeColors.dpToPx(5));
        return layout;
    }

    /**
     * A full-window view that sits under the menu and collapses it on click.
     */
    private View createMenuScrim() {
        View scrim = new View(context);
        scrim.setClickable(true);
        scrim.setFocusable(false);
        scrim.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        scrim.setOnClickListener(view -> setMenuExpanded(false));
        return scrim;
    }

    /**
     * A 5 by 36 dp pill centered in the handle box. The pill is not clickable, so taps and drags
     * reach the frame and its DragTouchListener.
     */
    private FrameLayout createHandleView() {
        View child = new View(context);
        child.setClickable(false);
        child.setFocusable(false);

        FrameLayout root = new FrameLayout(context);
        root.setClickable(true);
        root.setFocusable(true);
        root.setClipChildren(false);
        root.setClipToPadding(false);
        root.setContentDescription(menuExpanded ? "收起悬浮菜单" : "展开悬浮菜单");
        root.setForeground(themeColors.getBorderlessRipple());
        // For a touch, this listener runs only through the performClick that DragTouchListener
        // calls on a tap without a drag.
        root.setOnClickListener(view -> setMenuExpanded(!menuExpanded));
        root.setOnTouchListener(new DragTouchListener());
        root.addView(
                child,
                new FrameLayout.LayoutParams(
                        themeColors.dpToPx(5),
                        themeColors.dpToPx(36),
                        Gravity.CENTER
                )
        );
        return root;
    }

    /**
     * The menu is collapsed before the host is called, so the host sees the collapsed state.
     */
    private void addNoteButton() {
        ActionButtonViews buttonViews = createActionButton(
                "速记",
                "打开速记",
                () -> {
                    setMenuExpanded(false);
                    callbacks.onNoteRequested();
                    return Unit.INSTANCE;
                },
                ResourceIds.noteIcon,
                false
        );
        noteButton = buttonViews.getButton();
        noteIcon = buttonViews.getIconView();
        addMenuItem(buttonViews.getButton());
    }

    /**
     * selected is true here, which only turns on haptic feedback when the item is tapped.
     */
    private void addRecordButton() {
        ActionButtonViews buttonViews = createActionButton(
                "录音",
                "开始或结束录音",
                () -> {
                    setMenuExpanded(false);
                    callbacks.onRecordRequested();
                    return Unit.INSTANCE;
                },
                ResourceIds.recordIcon,
                true
        );
        recordButton = buttonViews.getButton();
        recordIcon = buttonViews.getIconView();
        addMenuItem(buttonViews.getButton());
    }

    private void addClipButton() {
        ActionButtonViews buttonViews = createActionButton(
                "剪藏",
                "剪藏剪贴板链接",
                () -> {
                    setMenuExpanded(false);
                    callbacks.onClipRequested();
                    return Unit.INSTANCE;
                },
                ResourceIds.clipIcon,
                false
        );
        clipButton = buttonViews.getButton();
        clipIcon = buttonViews.getIconView();
        addMenuItem(buttonViews.getButton());
    }

    /**
     * Each item is 54 dp tall, the same value getModeHeight multiplies by the item count.
     */
    private void addMenuItem(View item) {
        LinearLayout layout = menuLayout;
        if (layout == null) {
            return;
        }
        layout.addView(
                item,
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        themeColors.dpToPx(54)
                )
        );
    }

    /**
     * Restores the scale, alpha and translation that interrupted animations may leave behind.
     */
    private void resetHandleAndMenuVisuals() {
        resetMenuVisuals();
        resetHandleVisuals();
    }

    private void resetMenuVisuals() {
        View currentMenu = menuLayout;
        if (currentMenu == null) {
            return;
        }
        currentMenu.setAlpha(1f);
        currentMenu.setScaleX(1f);
        currentMenu.setScaleY(1f);
        currentMenu.setTranslationX(0f);
    }

    private void resetHandleVisuals() {
        FrameLayout currentHandle = handleLayout;
        if (currentHandle == null) {
            return;
        }
        currentHandle.setAlpha(1f);
        currentHandle.setScaleX(1f);
        currentHandle.setScaleY(1f);
        currentHandle.setTranslationX(0f);
    }

    /**
     * These sizes mirror the layout params in populateContainer, and clamping and snapping rely on
     * them to match.
     */
    private int getModeWidth() {
        switch (currentMode()) {
            case RECORDING:
                return themeColors.dpToPx(50);
            case MENU:
                return themeColors.dpToPx(168);
            case HANDLE:
            default:
                return themeColors.dpToPx(28);
        }
    }

    private int getModeHeight() {
        switch (currentMode()) {
            case RECORDING:
                return themeColors.dpToPx(50);
            case MENU:
                // For three actions: 3 x 54 dp plus 10 dp of padding, which is 172 dp.
                return themeColors.dpToPx(54) * getMenuItemCount()
                        + themeColors.dpToPx(5) * 2;
            case HANDLE:
            default:
                return themeColors.dpToPx(62);
        }
    }

    /**
     * Edge gap passed to dockedPosition and clampHorizontal, and checked when picking the menu's
     * corner drawable.
     */
    private int getModeInset() {
        switch (currentMode()) {
            case RECORDING:
                return 0;
            case MENU:
                return themeColors.dpToPx(12);
            case HANDLE:
            default:
                return themeColors.dpToPx(2);
        }
    }

    /**
     * A 42 dp dot holding a 24 dp stop icon, inside a 50 dp touch frame. A tap sends
     * onRecordRequested with haptic feedback, and a drag moves the window the same way the handle
     * does.
     */
    private RecordingBallViews createRecordingBall() {
        ImageView icon = new ImageView(context);
        icon.setImageResource(ResourceIds.stopIcon);
        icon.setColorFilter(Color.WHITE);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

        FrameLayout core = new FrameLayout(context);
        core.setBackground(themeColors.createDotDrawable());
        core.setForeground(themeColors.getBorderlessRipple());
        core.addView(
                icon,
                new FrameLayout.LayoutParams(
                        themeColors.dpToPx(24),
                        themeColors.dpToPx(24),
                        Gravity.CENTER
                )
        );

        FrameLayout button = new FrameLayout(context);
        button.setClickable(true);
        button.setFocusable(true);
        button.setClipChildren(false);
        button.setClipToPadding(false);
        button.setContentDescription("结束录音");
        button.setOnClickListener(view -> {
            button.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            callbacks.onRecordRequested();
        });
        button.setOnTouchListener(new DragTouchListener());
        button.addView(
                core,
                new FrameLayout.LayoutParams(
                        themeColors.dpToPx(42),
                        themeColors.dpToPx(42),
                        Gravity.CENTER
                )
        );
        return new RecordingBallViews(button, core, icon);
    }

    /**
     * Restores the dot's scale and alpha. hide calls it before the reference is cleared.
     */
    public final void resetRecordingBallTransform() {
        FrameLayout core = recordingCore;
        if (core != null) {
            core.setScaleX(1f);
            core.setScaleY(1f);
            core.setAlpha(1f);
        }
    }

    /**
     * Only delegates to resetRecordingBallTransform, and the rebuild paths call it under this
     * name.
     */
    public final void resetRecordingBall() {
        resetRecordingBallTransform();
    }

    /**
     * Builds a row of a 30 dp box holding an 18 dp icon, a 10 dp gap and a label that fills the
     * rest. The frame carries the ripple and the click handler, and selected only adds haptic
     * feedback.
     */
    private ActionButtonViews createActionButton(
            String title,
            String contentDescription,
            Function0<Unit> onClick,
            int resId,
            boolean selected
    ) {
        ImageView icon = new ImageView(context);
        icon.setImageResource(resId);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout iconFrame = new FrameLayout(context);
        iconFrame.addView(
                icon,
                new FrameLayout.LayoutParams(
                        themeColors.dpToPx(18),
                        themeColors.dpToPx(18),
                        Gravity.CENTER
                )
        );

        TextView label = new TextView(context);
        label.setText(title);
        label.setTextSize(16f);
        label.setTextColor(themeColors.getStrongTextColor());
        label.setIncludeFontPadding(false);
        label.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(
                themeColors.dpToPx(16),
                0,
                themeColors.dpToPx(12),
                0
        );
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                themeColors.dpToPx(30),
                themeColors.dpToPx(30)
        );
        iconParams.setMarginEnd(themeColors.dpToPx(10));
        content.addView(iconFrame, iconParams);
        content.addView(
                label,
                new LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        1f
                )
        );

        FrameLayout button = new FrameLayout(context);
        button.setClickable(true);
        button.setFocusable(true);
        button.setClipChildren(false);
        button.setClipToPadding(false);
        button.setContentDescription(contentDescription);
        button.setForeground(themeColors.getBorderlessRipple());
        button.setOnClickListener(view -> {
            if (selected) {
                button.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            }
            onClick.invoke();
        });
        button.addView(
                content,
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        return new ActionButtonViews(button, icon);
    }

    /**
     * Returns attached, which is true only from a successful addView until hide.
     */
    public final boolean isShowing() {
        return attached;
    }
}
