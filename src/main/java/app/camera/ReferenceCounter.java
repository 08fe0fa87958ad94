/*
 * Shares one value among holders by counting references; the finalizer runs on the value when the
 * count reaches zero. Once zero, the count stays zero, so later tryAcquire calls get null and the
 * value cannot be revived.
 */
package app.camera;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.atomicfu.AtomicFU;
import kotlinx.atomicfu.AtomicInt;
import kotlinx.atomicfu.AtomicRef;

public final class ReferenceCounter {
    private AtomicRef<Finalizer> finalizer;
    /**
     * Starts at 1: the creator holds the first reference and must release it too.
     */
    private final AtomicInt refCounter = AtomicFU.atomic(1);
    private final Object value;

    public ReferenceCounter(Object value, Finalizer defaultFinalizer) {
        Intrinsics.checkNotNullParameter(defaultFinalizer, "defaultFinalizer");
        this.value = value;
        this.finalizer = AtomicFU.atomic(defaultFinalizer);
    }

    // Increments the count unless it has already dropped to zero.
    public final Object tryAcquire() {
        AtomicInt counter = this.refCounter;
        while (true) {
            int current = counter.getValue();
            int next = current == 0 ? 0 : current + 1;
            if (counter.compareAndSet(current, next)) {
                if (next != 0) {
                    return this.value;
                }
                return null;
            }
        }
    }

    // Runs the finalizer once the last reference is released.
    public final void release() {
        if (this.refCounter.decrementAndGet() == 0) {
            // Example: create (1), tryAcquire (2), release (1), release (0) runs the finalizer
            // here once.
            Finalizer finalizer = this.finalizer.getAndSet(null);
            Intrinsics.checkNotNull(finalizer);
            finalizer.release(this.value);
        }
    }
}
