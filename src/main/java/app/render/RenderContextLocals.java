package app.render;

import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.runtime.SnapshotStateKt;

public abstract class RenderContextLocals {
    // Fails on access when no render context has been provided.
    private static final ProvidableCompositionLocal<RenderState> LocalRenderContext = CompositionLocalKt.compositionLocalOf(SnapshotStateKt.structuralEqualityPolicy(), RenderContextLocals::defaultRenderContext);

    /**
     * Declared to return RenderState, but never returns; it always throws
     * IllegalStateException.
     */
    private static final RenderState defaultRenderContext() {
        throw new IllegalStateException("QuavatecRenderContext not provided");
    }

    public static final ProvidableCompositionLocal<RenderState> getLocalRenderContext() {
        return LocalRenderContext;
    }
}
