/*
 * Closeable queue contract that takes camera frames through offerFrame, reporting a boolean
 * result.
 */
package app.camera;

import androidx.camera.camera2.pipe.UnsafeWrapper;

public interface FrameQueue extends UnsafeWrapper, AutoCloseable {
    boolean offerFrame(CloseableFrame closeableFrame);
}
