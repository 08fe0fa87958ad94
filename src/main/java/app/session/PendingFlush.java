package app.session;

import Xj.O_2;

import app.graph.GraphProcessor;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ki.u_2;

import zi.s_2;

public final class PendingFlush {

    private final Object lock = new Object();
    /**
     * Insertion-ordered and duplicate-free, so processing follows first-add order.
     */
    private final Set pending = new LinkedHashSet();
    private boolean active;
    private final SessionLock sessionLock;
    private final GraphProcessor graphProcessor;
    private final O_2 graphScope;

    public PendingFlush(SessionLock sessionLock, GraphProcessor graphProcessor, O_2 graphScope) {

        s_2.h(sessionLock, "sessionLock");
        s_2.h(graphProcessor, "graphProcessor");
        s_2.h(graphScope, "graphScope");

        this.sessionLock = sessionLock;
        this.graphProcessor = graphProcessor;
        this.graphScope = graphScope;
    }

    /**
     * Does nothing unless active is set. Clearing active under the lock means only one concurrent
     * caller handles each activation. Processing runs after the lock is released, so it never
     * blocks writers.
     */
    public final void flush() {
        List pending;
        synchronized (lock) {
            if (this.active) {
                this.active = false;
                pending = u_2.o1((Iterable) this.pending);
            } else {
                return;
            }
        }
        List list = pending;
        this.graphProcessor.process(list);
    }

}
