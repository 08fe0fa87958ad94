package app.render;

import z1.B1_2;
import z1.D_2;

public abstract class RenderContextLocals {
    // Fails on access when no render context has been provided.
    private static final B1_2 LocalRenderContext = D_2.h(null, RenderContextLocals::defaultRenderContext, 1, null);

    /**
     * Declared to return SaveController, but never returns; it always throws
     * IllegalStateException.
     */
    private static final SaveController defaultRenderContext() {
        throw new IllegalStateException("QuavatecRenderContext not provided");
    }

    public static final B1_2 getLocalRenderContext() {
        return LocalRenderContext;
    }
}
