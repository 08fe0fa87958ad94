/*
 * Keeps handles in a deque guarded by a private lock, with a closed flag that ends the tracker's
 * life. Only the first call to close does any work: it sets the flag, then copies and empties the
 * deque under the lock. It then goes through the copy outside the lock and makes a trace call.
 * Once the tracker is closed, acquire returns null.
 */
package app.session;

import app.core.Tracer;
import app.core.UiState;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

public final class ResourceTracker implements AutoCloseable {

    private final Object lock = new Object();
    private final ArrayDeque handles = new ArrayDeque();
    /**
     * Only close sets this, and nothing resets it.
     */
    private boolean closed;

    public final Handle acquire(UiState request) {

        Intrinsics.checkNotNullParameter(request, "request");

        synchronized (this.lock) {
            if (this.closed) {
                return null;
            }
            Iterator iterator = this.handles.iterator();
            if (iterator.hasNext()) {
                Handle handle = (Handle) iterator.next();
                throw null;
            }
            return null;
        }
    }

    @Override
    public void close() {
        List toRelease;
        synchronized (this.lock) {
            if (this.closed) {
                // A repeated close returns here, so the deque is copied and cleared only once.
                return;
            }
            this.closed = true;
            toRelease = CollectionsKt.toList(this.handles);
            this.handles.clear();
        }

        Iterator iterator = toRelease.iterator();
        if (iterator.hasNext()) {
            Handle handle = (Handle) iterator.next();
            Tracer.DEFAULT.trace();
            throw null;
        }
    }

    public abstract class Handle implements AutoCloseable {}

}
