package app.camera;

import androidx.camera.camera2.pipe.UnsafeWrapper;

/**
 * Marker type that adds no methods beyond UnsafeWrapper and AutoCloseable.
 */
public interface CloseableFrame extends UnsafeWrapper, AutoCloseable {
}
