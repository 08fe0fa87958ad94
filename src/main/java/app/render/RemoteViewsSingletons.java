/*
 * Shares one composable lambda wrapping RemoteViewsLambda.
 */
package app.render;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

public final class RemoteViewsSingletons {
    public static final RemoteViewsSingletons instance = new RemoteViewsSingletons();
    /**
     * Created once at class load, untracked, so every getRenderLambda call returns the same
     * object.
     */
    private static Function2 renderLambda = ComposableLambdaKt.composableLambdaInstance(1353147020, false, RemoteViewsLambda.instance);

    public final Function2 getRenderLambda() {
        return renderLambda;
    }
}
