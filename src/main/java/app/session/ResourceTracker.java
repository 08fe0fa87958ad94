package app.session;

import app.core.Tracer;
import app.core.UiState;

import java.util.Iterator;
import java.util.List;

import ki.m_2;
import ki.u_2;

import zi.s_2;

public final class ResourceTracker implements AutoCloseable {

    private final Object lock = new Object();
    private final m_2 handles = new m_2();
    private boolean closed;

    public final Handle acquire(UiState request) {

        s_2.h(request, "request");

        synchronized (this.lock) {
            // Once closed, every later acquire returns null.
            if (this.closed) {
                return null;
            }
            Iterator iterator = this.handles.iterator();
            if (iterator.hasNext()) {
                android.support.v4.media.session.c_2.a(iterator.next());
                throw null;
            }
            android.support.v4.media.session.c_2.a(null);
            return null;
        }
    }

    @Override
    public void close() {
        // Closing is idempotent through the closed flag. The handle set is copied and cleared
        // under the lock, and the copy is released after the lock is dropped.
        List toRelease;
        synchronized (this.lock) {
            if (this.closed) {
                return;
            }
            this.closed = true;
            toRelease = u_2.o1(this.handles);
            this.handles.clear();
        }

        Iterator iterator = toRelease.iterator();
        if (iterator.hasNext()) {
            android.support.v4.media.session.c_2.a(iterator.next());
            Tracer.DEFAULT.trace();
            throw null;
        }
    }

    public abstract class Handle implements AutoCloseable {}

}
