package app.ui.emit;

import widget.Emittable;
import widget.Modifier;

/**
 * An emittable that carries only a modifier, which starts as Modifier.DEFAULT.
 */
public final class ModifiedEmittable implements Emittable {
    private Modifier modifier = Modifier.DEFAULT;

    /**
     * The copy shares the same Modifier reference; no deep copy is made here.
     */
    @Override
    public ModifiedEmittable copy() {
        ModifiedEmittable copy = new ModifiedEmittable();
        copy.setModifier(this.getModifier());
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
}
