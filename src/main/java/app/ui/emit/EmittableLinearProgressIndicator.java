package app.ui.emit;

import androidx.glance.Emittable;
import androidx.glance.GlanceModifier;
import androidx.glance.appwidget.ProgressIndicatorDefaults;
import androidx.glance.unit.ColorProvider;

/**
 * Defaults for both colors come from ProgressIndicatorDefaults when constructed. Progress starts at 0 and
 * indeterminate starts false.
 */
public final class EmittableLinearProgressIndicator implements Emittable {
    private GlanceModifier modifier = GlanceModifier.Companion;
    private float progress;
    private boolean indeterminate;
    private ColorProvider color;
    private ColorProvider backgroundColor;

    /**
     * Reads ProgressIndicatorDefaults.INSTANCE on every construction, so each new instance picks up the
     * defaults current at that time.
     */
    public EmittableLinearProgressIndicator() {
        this.color = ProgressIndicatorDefaults.INSTANCE.getIndicatorColorProvider();
        this.backgroundColor = ProgressIndicatorDefaults.INSTANCE.getBackgroundColorProvider();
    }

    public final ColorProvider getBackgroundColor() {
        return this.backgroundColor;
    }

    public final ColorProvider getColor() {
        return this.color;
    }

    public final boolean isIndeterminate() {
        return this.indeterminate;
    }

    /**
     * The constructor first loads the default colors, then the copied colors overwrite them.
     * GlanceModifier and colors are shared by reference. Any field added later must be copied here too.
     */
    @Override
    public Emittable copy() {
        EmittableLinearProgressIndicator copy = new EmittableLinearProgressIndicator();
        copy.setModifier(this.getModifier());
        copy.setProgress(this.progress);
        copy.setIndeterminate(this.indeterminate);
        copy.setColor(this.color);
        copy.setBackgroundColor(this.backgroundColor);
        return copy;
    }

    @Override
    public GlanceModifier getModifier() {
        return modifier;
    }

    @Override
    public void setModifier(GlanceModifier modifier) {
        this.modifier = modifier;
    }

    public final float getProgress() {
        return progress;
    }

    public final void setBackgroundColor(ColorProvider backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public final void setColor(ColorProvider color) {
        this.color = color;
    }

    public final void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    /**
     * Stored as is, with no clamping. Values outside 0..1 and NaN pass through unchanged. Progress
     * is kept even while indeterminate is true.
     */
    public final void setProgress(float progress) {
        this.progress = progress;
    }

    /**
     * Lists all five fields, in the same order they are copied.
     */
    @Override
    public String toString() {
        return "EmittableLinearProgressIndicator(modifier=" + this.getModifier() + ", progress=" + this.progress + ", indeterminate=" + this.indeterminate + ", color=" + this.color + ", backgroundColor=" + this.backgroundColor + ")";
    }
}
