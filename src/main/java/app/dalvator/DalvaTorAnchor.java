/*
 * Immutable value describing where something is docked: the side, a whole-number y offset and an
 * optional y fraction. Equality, hashing and toString use all three fields.
 */
package app.dalvator;

import kotlin.jvm.internal.Intrinsics;

public final class DalvaTorAnchor {

    private final boolean isDockedLeft;
    private final int y;
    /**
     * Null means no fraction is known. This class does not clamp it, but DalvaTorAnchorStore
     * clamps it to 0..1 when saving and loading.
     */
    private final Float yFraction;

    public DalvaTorAnchor(boolean isDockedLeft, int y, Float yFraction) {
        this.isDockedLeft = isDockedLeft;
        this.y = y;
        this.yFraction = yFraction;
    }

    public final int getY() {
        return this.y;
    }

    public final Float getYFraction() {
        return this.yFraction;
    }

    public final boolean isDockedLeft() {
        return this.isDockedLeft;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DalvaTorAnchor)) {
            return false;
        }
        DalvaTorAnchor dalvaTorAnchor = (DalvaTorAnchor) other;
        if (this.isDockedLeft != dalvaTorAnchor.isDockedLeft) {
            return false;
        }
        if (this.y != dalvaTorAnchor.y) {
            return false;
        }
        // The comparison is null-safe, so two anchors that both have a null fraction are equal.
        return Intrinsics.areEqual(this.yFraction, dalvaTorAnchor.yFraction);
    }

    @Override
    public int hashCode() {
        // Combines the three fields with the usual 31 multiplier; a null fraction adds 0.
        return (((Boolean.hashCode(this.isDockedLeft) * 31) + Integer.hashCode(this.y)) * 31) + (this.yFraction == null ? 0 : this.yFraction.hashCode());
    }

    @Override
    public String toString() {
        return "DalvaTorAnchor(isDockedLeft=" + this.isDockedLeft + ", y=" + this.y + ", yFraction=" + this.yFraction + ")";
    }
}
