package app.ui.emit;

import color.Color2;
import widget.Emittable;
import widget.Modifier;

/**
 * Defaults for both colors come from IndicatorDefaults when constructed. Progress starts at 0 and
 * indeterminate starts false.
 */
public final class EmittableLinearProgressIndicator implements Emittable {
    private Modifier modifier = Modifier.DEFAULT;
    private float progress;
    private boolean indeterminate;
    private Color2 color;
    private Color2 backgroundColor;

    /**
     * Reads IndicatorDefaults.INSTANCE on every construction, so each new instance picks up the
     * defaults current at that time.
     */
    public EmittableLinearProgressIndicator() {
        this.color = IndicatorDefaults.INSTANCE.getColor();
        this.backgroundColor = IndicatorDefaults.INSTANCE.getBackgroundColor();
    }

    public final Color2 getBackgroundColor() {
        return this.backgroundColor;
    }

    public final Color2 getColor() {
        return this.color;
    }

    public final boolean isIndeterminate() {
        return this.indeterminate;
    }

    /**
     * The constructor first loads the default colors, then the copied colors overwrite them.
     * Modifier and colors are shared by reference. Any field added later must be copied here too.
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
    public Modifier getModifier() {
        return modifier;
    }

    @Override
    public void setModifier(Modifier modifier) {
        this.modifier = modifier;
    }

    public final float getProgress() {
        return progress;
    }

    public final void setBackgroundColor(Color2 backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public final void setColor(Color2 color) {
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
