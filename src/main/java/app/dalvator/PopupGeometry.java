/*
 * Integer helpers for sizing and positioning a floating window on screen: choosing a size,
 * clamping a position inside margins, telling which half the window's center lies in and computing
 * a docked edge position.
 */
package app.dalvator;

import kotlin.ranges.RangesKt;

public final class PopupGeometry {
    public static final PopupGeometry INSTANCE = new PopupGeometry();

    private PopupGeometry() {
    }

    // Prefers the measured size only when it is at least as large as the given one in both dimensions.
    public final WindowSize computeSize(int width, int height, Integer measuredWidth, Integer measuredHeight) {
        WindowSize windowSize = new WindowSize(RangesKt.coerceAtLeast(width, 0), RangesKt.coerceAtLeast(height, 0));
        if (measuredWidth == null || measuredHeight == null) {
            return windowSize;
        }
        WindowSize measuredSize = new WindowSize(RangesKt.coerceAtLeast(measuredWidth.intValue(), 0), RangesKt.coerceAtLeast(measuredHeight.intValue(), 0));
        return (measuredSize.height() >= windowSize.height() && measuredSize.width() >= windowSize.width()) ? measuredSize : windowSize;
    }

    public final int clampHorizontal(int value, int total, int size, int margin) {
        // Example: value 900, total 1080, size 200 and margin 16 give the range 16..864, so the
        // result is 864. When the window is wider than the space between the margins, the upper
        // bound falls back to margin and every value clamps to margin.
        return RangesKt.coerceIn(value, margin, Math.max(margin, (total - size) - margin));
    }

    public final int clampVertical(int value, int total, int size, int margin) {
        return RangesKt.coerceIn(value, margin, Math.max(margin, (total - size) - margin));
    }

    public final boolean isInLeftHalf(int position, int size, int total) {
        return position + (size / 2) < total / 2;
    }

    public final int dockedPosition(boolean snapToStart, int total, int size, int margin) {
        return snapToStart ? margin : Math.max(margin, (total - size) - margin);
    }
}
