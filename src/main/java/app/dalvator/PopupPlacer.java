/*
 * Computes where a suggestion panel goes relative to an anchor rectangle. It goes above the anchor
 * when there is any room there, otherwise below, and null is returned when the inputs or the
 * available room rule out a panel. The usable bottom is the screen height minus the bottom inset,
 * optionally lowered to a visible bottom, and never less than margin. The panel is centered
 * horizontally on the anchor and clamped inside the margins.
 */
package app.dalvator;

import kotlin.ranges.RangesKt;

import kotlin.NoWhenBranchMatchedException;

import kotlin.jvm.internal.Intrinsics;

public final class PopupPlacer {
    public static final PopupPlacer INSTANCE = new PopupPlacer();

    private PopupPlacer() {
    }

    /**
     * Bit 8 of mask drops visibleBottom, so the placement uses only the screen height and inset;
     * no other bit changes anything here.
     */
    public static DalvaTorSuggestionPanelLayout computePlacementDefault(PopupPlacer popupPlacer, int screenWidth, int screenHeight, int bottomInset, Integer visibleBottom, AnchorBounds popupAnchor, int panelWidth, int preferredHeight, int margin, int gap, int maxHeight, int mask, Object marker) {
        if ((mask & 8) != 0) {
            visibleBottom = null;
        }
        return popupPlacer.computePlacement(screenWidth, screenHeight, bottomInset, visibleBottom, popupAnchor, panelWidth, preferredHeight, margin, gap, maxHeight);
    }

    public final DalvaTorSuggestionPanelLayout computePlacement(int screenWidth, int screenHeight, int bottomInset, Integer visibleBottom, AnchorBounds anchor, int panelWidth, int preferredHeight, int margin, int gap, int maxHeight) {
        int y;
        Intrinsics.checkNotNullParameter(anchor, "anchor");
        if (screenWidth <= 0 || screenHeight <= 0 || panelWidth <= 0 || maxHeight <= 0) {
            return null;
        }
        int bottomLimit = RangesKt.coerceAtLeast(screenHeight - bottomInset, margin);
        if (visibleBottom != null) {
            // visibleBottom can only lower the limit: 1200 against a limit of 1900 gives 1200, and
            // it is never pushed below margin.
            bottomLimit = RangesKt.coerceIn(visibleBottom.intValue(), margin, bottomLimit);
        }
        int aboveLimit = Math.min(anchor.getTop(), bottomLimit);
        // space above the anchor; replaced by the space below when placing below
        int available = RangesKt.coerceAtLeast((aboveLimit - margin) - gap, 0);
        int spaceBelow = RangesKt.coerceAtLeast(((bottomLimit - anchor.getBottom()) - margin) - gap, 0);
        DalvaTorPlacement placement;
        // Above wins whenever it has even one pixel of room, however much more room lies below.
        if (available > 0) {
            placement = DalvaTorPlacement.ABOVE;
        } else {
            if (spaceBelow <= 0) {
                return null;
            }
            placement = DalvaTorPlacement.BELOW;
        }
        int[] branchByOrdinal = WhenMappings.BRANCH_BY_ORDINAL;
        int branch = branchByOrdinal[placement.ordinal()];
        if (branch != 1) {
            if (branch != 2) {
                throw new NoWhenBranchMatchedException();
            }
            available = spaceBelow;
        }
        // Example: screen height 2000, inset 100, margin 16, gap 8 and anchor top 500 give
        // bottomLimit 1900 and 476 above. With maxHeight 400 and preferred height 300, the panel
        // is 300 high at y = 500 - 300 - 8 = 192.
        int maxPanelHeight = Math.min(maxHeight, available);
        if (maxPanelHeight <= 0) {
            return null;
        }
        int panelHeight = RangesKt.coerceAtMost(preferredHeight, maxPanelHeight);
        if (panelHeight <= 0) {
            return null;
        }
        // Takes the center of the anchor span whichever end is larger, subtracts half the panel
        // width, then clamps to margin..screenWidth-panelWidth-margin; an anchor from 100 to 300
        // with a panel width of 200 on a 1080 screen gives x 100.
        int x = RangesKt.coerceIn(((int) ((Math.max(anchor.getStartX(), anchor.getEndX()) + Math.min(anchor.getStartX(), anchor.getEndX())) / 2.0f)) - (panelWidth / 2), margin, Math.max(margin, (screenWidth - panelWidth) - margin));
        int yBranch = branchByOrdinal[placement.ordinal()];
        if (yBranch != 1) {
            if (yBranch == 2) {
                // Starts gap below the anchor bottom, pulled up so the panel ends no lower than
                // bottomLimit.
                y = RangesKt.coerceAtMost(anchor.getBottom() + gap, bottomLimit - panelHeight);
            } else {
                throw new NoWhenBranchMatchedException();
            }
        } else {
            // Ends gap above the anchor top, or above bottomLimit if that is higher, but never
            // starts above margin.
            y = RangesKt.coerceAtLeast((aboveLimit - panelHeight) - gap, margin);
        }
        return new DalvaTorSuggestionPanelLayout(x, y, maxPanelHeight, panelHeight, placement);
    }

    /**
     * Maps DalvaTorPlacement ordinals to branch numbers, ABOVE to 1 and BELOW to 2; an ordinal
     * left at 0 makes computePlacement throw NoWhenBranchMatchedException.
     */
    public abstract static class WhenMappings {
        public static final int[] BRANCH_BY_ORDINAL;

        static {
            int[] branchByOrdinal = new int[DalvaTorPlacement.values().length];
            try {
                branchByOrdinal[DalvaTorPlacement.ABOVE.ordinal()] = 1;
            } catch (NoSuchFieldError e) {
            }
            try {
                branchByOrdinal[DalvaTorPlacement.BELOW.ordinal()] = 2;
            } catch (NoSuchFieldError e) {
            }
            BRANCH_BY_ORDINAL = branchByOrdinal;
        }
    }
}
