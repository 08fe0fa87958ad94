/*
 * Immutable value for a box entry: id, name, color text and an integer depth. The constructor
 * rejects a null for any of the three strings. Equality, hashing and toString cover all four
 * fields.
 */
package app.dalvator;

import kotlin.jvm.internal.Intrinsics;

public final class DalvaTorBoxItem {

    private final String id;
    private final String name;
    private final String color;
    private final int depth;

    /**
     * The null checks run before any field is assigned, so a bad argument fails before the object
     * is built.
     */
    public DalvaTorBoxItem(String id, String name, String color, int depth) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(color, "color");
        this.id = id;
        this.name = name;
        this.color = color;
        this.depth = depth;
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final String getColor() {
        return this.color;
    }

    public final int getDepth() {
        return this.depth;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DalvaTorBoxItem)) {
            return false;
        }
        DalvaTorBoxItem dalvaTorBoxItem = (DalvaTorBoxItem) other;
        if (!Intrinsics.areEqual(this.id, dalvaTorBoxItem.id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, dalvaTorBoxItem.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.color, dalvaTorBoxItem.color)) {
            return false;
        }
        // Two items are equal only when all four fields match, so the same id with a different
        // name or depth is a different item.
        return this.depth == dalvaTorBoxItem.depth;
    }

    @Override
    public int hashCode() {
        // Folds id, name, color and depth in that order with the multiplier 31, which is
        // consistent with equals.
        return (((((this.id.hashCode() * 31) + this.name.hashCode()) * 31) + this.color.hashCode()) * 31) + Integer.hashCode(this.depth);
    }

    @Override
    public String toString() {
        return "DalvaTorBoxItem(id=" + this.id + ", name=" + this.name + ", color=" + this.color + ", depth=" + this.depth + ")";
    }
}
