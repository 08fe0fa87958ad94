/*
 * Immutable value pairing a Glance modifier with an optional ClipPanel style. Equality, hashing
 * and toString all cover both fields, so two instances built from equal parts compare equal and
 * can serve as map keys.
 */
package app.render;

import androidx.glance.GlanceModifier;

import kotlin.jvm.internal.Intrinsics;

import ui.style.ClipPanel;

public final class ResolvedStyle {
    private final GlanceModifier modifier;
    private final ClipPanel compositeStyle;

    /**
     * modifier must be non-null; compositeStyle may be null.
     */
    public ResolvedStyle(GlanceModifier modifier, ClipPanel compositeStyle) {
        Intrinsics.checkNotNullParameter(modifier, "modifier");
        this.modifier = modifier;
        this.compositeStyle = compositeStyle;
    }

    public final GlanceModifier getModifier() {
        return this.modifier;
    }

    public final ClipPanel getCompositeStyle() {
        return this.compositeStyle;
    }

    /**
     * Returns the same field as getCompositeStyle; no further resolution happens here.
     */
    public final ClipPanel getResolvedCompositeStyle() {
        return this.compositeStyle;
    }

    public final GlanceModifier getResolvedModifier() {
        return this.modifier;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ResolvedStyle)) {
            return false;
        }
        ResolvedStyle resolvedStyle = (ResolvedStyle) other;
        // areEqual is null-safe, so two null composite styles count as equal.
        return Intrinsics.areEqual(this.modifier, resolvedStyle.modifier) && Intrinsics.areEqual(this.compositeStyle, resolvedStyle.compositeStyle);
    }

    @Override
    public int hashCode() {
        int result = this.modifier.hashCode();
        // A null composite style contributes 0; for example, modifier hash 5 with a null style
        // yields 155.
        return (result * 31) + (this.compositeStyle == null ? 0 : this.compositeStyle.hashCode());
    }

    @Override
    public String toString() {
        return "ResolvedStyle(modifier=" + this.modifier + ", compositeStyle=" + this.compositeStyle + ")";
    }
}
