package app.camera;

import F.M0_2;

import android.view.Surface;

/**
 * Implementations hand out a Surface and are released through AutoCloseable when done.
 */
public interface SurfaceOutput extends M0_2, AutoCloseable {
    Surface getSurface();
}
