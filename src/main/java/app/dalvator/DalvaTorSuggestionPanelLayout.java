/*
 * Immutable result of placing a suggestion panel: left and top positions, a maximum height, the
 * panel's height, and whether it sits above or below. Equality, hashing and toString cover all
 * five fields, so two layouts are equal only when the position, both heights and the placement all
 * match.
 */
package app.dalvator;

import kotlin.jvm.internal.Intrinsics;

public final class DalvaTorSuggestionPanelLayout {

    private final int left;
    private final int top;
    private final int maxHeight;
    private final int panelHeight;
    /**
     * Placement is null-checked in the constructor, so hashCode can call placement.hashCode()
     * without a null check.
     */
    private final DalvaTorPlacement placement;

    public DalvaTorSuggestionPanelLayout(int left, int top, int maxHeight, int panelHeight, DalvaTorPlacement placement) {
        Intrinsics.checkNotNullParameter(placement, "placement");
        this.left = left;
        this.top = top;
        this.maxHeight = maxHeight;
        this.panelHeight = panelHeight;
        this.placement = placement;
    }

    public final int getLeft() {
        return this.left;
    }

    public final int getTop() {
        return this.top;
    }

    public final int getMaxHeight() {
        return this.maxHeight;
    }

    public final int getPanelHeight() {
        return this.panelHeight;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DalvaTorSuggestionPanelLayout)) {
            return false;
        }
        DalvaTorSuggestionPanelLayout dalvaTorSuggestionPanelLayout = (DalvaTorSuggestionPanelLayout) other;
        if (this.left != dalvaTorSuggestionPanelLayout.left) {
            return false;
        }
        if (this.top != dalvaTorSuggestionPanelLayout.top) {
            return false;
        }
        if (this.maxHeight != dalvaTorSuggestionPanelLayout.maxHeight) {
            return false;
        }
        if (this.panelHeight != dalvaTorSuggestionPanelLayout.panelHeight) {
            return false;
        }
        // Enum values are singletons, so comparing by identity gives the same result as equals.
        return this.placement == dalvaTorSuggestionPanelLayout.placement;
    }

    @Override
    public int hashCode() {
        // Folds left, top, maxHeight, panelHeight and placement in that order with the multiplier
        // 31. Swapping two fields with different values usually changes the hash.
        return (((((((Integer.hashCode(this.left) * 31) + Integer.hashCode(this.top)) * 31) + Integer.hashCode(this.maxHeight)) * 31) + Integer.hashCode(this.panelHeight)) * 31) + this.placement.hashCode();
    }

    @Override
    public String toString() {
        return "DalvaTorSuggestionPanelLayout(left=" + this.left + ", top=" + this.top + ", maxHeight=" + this.maxHeight + ", panelHeight=" + this.panelHeight + ", placement=" + this.placement + ")";
    }
}
