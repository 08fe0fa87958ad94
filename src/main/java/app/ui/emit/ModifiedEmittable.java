package app.ui.emit;

import androidx.glance.Emittable;
import androidx.glance.GlanceModifier;

/**
 * An emittable that carries only a modifier, which starts as GlanceModifier.Companion.
 */
public final class ModifiedEmittable implements Emittable {
    private GlanceModifier modifier = GlanceModifier.Companion;

    /**
     * The copy shares the same GlanceModifier reference; no deep copy is made here.
     */
    @Override
    public ModifiedEmittable copy() {
        ModifiedEmittable copy = new ModifiedEmittable();
        copy.setModifier(this.getModifier());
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
}
