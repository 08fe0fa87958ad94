/*
 * Abstract image-reader listener that is closeable and exposes its frames as an untyped list.
 */
package app.camera;

import androidx.camera.camera2.pipe.UnsafeWrapper;

import android.media.ImageReader;

import java.util.List;

public abstract class FrameSource implements UnsafeWrapper, AutoCloseable, ImageReader.OnImageAvailableListener {
    public abstract List frames();
}
