/*
 * Passes a batch of pending items to the graph processor, but only while the active flag is set.
 * flush does three things under one private lock: it checks and clears the flag, copies the
 * insertion-ordered set, and empties the set. It then hands the copy to process after the lock is
 * released.
 */
package app.session;

import kotlinx.coroutines.CoroutineScope;

import app.graph.GraphProcessor;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

public final class PendingFlush {

    private final Object lock = new Object();
    /**
     * Insertion-ordered set, so a duplicate item is held once and the copy keeps the order in
     * which items were added.
     */
    private final Set pending = new LinkedHashSet();
    private boolean active;
    private final SessionLock sessionLock;
    private final GraphProcessor graphProcessor;
    private final CoroutineScope graphScope;

    public PendingFlush(SessionLock sessionLock, GraphProcessor graphProcessor, CoroutineScope graphScope) {

        Intrinsics.checkNotNullParameter(sessionLock, "sessionLock");
        Intrinsics.checkNotNullParameter(graphProcessor, "graphProcessor");
        Intrinsics.checkNotNullParameter(graphScope, "graphScope");

        this.sessionLock = sessionLock;
        this.graphProcessor = graphProcessor;
        this.graphScope = graphScope;
    }

    public final void flush() {
        List toProcess;
        synchronized (lock) {
            // The flag is cleared inside the lock, so if two threads call flush after one
            // activation, only one of them reaches process.
            if (this.active) {
                this.active = false;
                toProcess = CollectionsKt.toList(this.pending);
                // Handed on once: the next activation starts from an empty set.
                this.pending.clear();
            } else {
                return;
            }
        }
        // Runs after the lock is released, so the lock is not held while the processor works.
        this.graphProcessor.process(toProcess);
    }

}
