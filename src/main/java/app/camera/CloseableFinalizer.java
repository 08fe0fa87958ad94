/*
 * Singleton finalizer that closes the released resource as an AutoCloseable; null resources are
 * skipped.
 */
package app.camera;

import kotlin.jdk7.AutoCloseableKt;

public final class CloseableFinalizer implements Finalizer {
    public static final CloseableFinalizer instance = new CloseableFinalizer();

    @Override
    public void release(Object resource) {
        closeQuietly((AutoCloseable) resource);
    }

    private CloseableFinalizer() {
    }

    public void closeQuietly(AutoCloseable autoCloseable) {
        if (autoCloseable != null) {
            // A null cause makes closeFinally a plain close, so any exception from close
            // propagates.
            AutoCloseableKt.closeFinally(autoCloseable, null);
        }
    }
}
