package app.camera;

import F.M0_2;

public interface FrameQueue extends M0_2, AutoCloseable {
    /**
     * Accepts a CloseableFrame; the queue itself must also be closed when finished.
     */
    boolean offerFrame(CloseableFrame closeableFrame);
}
