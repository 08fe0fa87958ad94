/*
 * Closeable wrapper contract exposing an Android Surface.
 */
package app.camera;

import androidx.camera.camera2.pipe.UnsafeWrapper;

import android.view.Surface;

public interface SurfaceOutput extends UnsafeWrapper, AutoCloseable {
    Surface getSurface();
}
