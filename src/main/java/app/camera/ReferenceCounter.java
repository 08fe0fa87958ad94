package app.camera;

import kotlin.jvm.internal.Intrinsics;

import Wj.b_2;
import Wj.c_2;
import Wj.e_2;

public final class ReferenceCounter {
    private e_2 finalizer;
    /**
     * The count starts at 1, standing for the reference held by the creator.
     */
    private final c_2 refCounter = b_2.c(1);
    private final Object value;

    /**
     * value may be null; tryAcquire then returns null even when it succeeds.
     */
    public ReferenceCounter(Object value, Finalizer defaultFinalizer) {
        Intrinsics.checkNotNullParameter(defaultFinalizer, "defaultFinalizer");
        this.value = value;
        this.finalizer = b_2.g(defaultFinalizer);
    }

    // Increments the count unless it has already dropped to zero.
    public final Object tryAcquire() {
        c_2 counter = this.refCounter;
        while (true) {
            int current = counter.d();
            // Zero stays zero so a finalized value is never handed out again; a failed
            // compare-and-set retries the loop.
            int next = current == 0 ? 0 : current + 1;
            if (counter.a(current, next)) {
                if (next != 0) {
                    return this.value;
                }
                return null;
            }
        }
    }

    // Runs the finalizer once the last reference is released.
    public final void release() {
        if (this.refCounter.b() == 0) {
            Finalizer finalizer = (Finalizer) this.finalizer.b(null);
            Intrinsics.checkNotNull(finalizer);
            finalizer.release(this.value);
        }
    }
}
