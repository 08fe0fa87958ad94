/*
 * Finalizer singleton whose release ignores the resource, leaving it untouched.
 */
package app.camera;

public final class NoopFinalizer implements Finalizer {
    public static final NoopFinalizer instance = new NoopFinalizer();

    @Override
    public void release(Object resource) {
    }

    private NoopFinalizer() {
    }
}
