package app.camera;

import F.M0_2;

import android.media.ImageReader;

import java.util.List;

/**
 * Receives ImageReader image-available callbacks and must be closed once no longer used.
 */
public abstract class FrameSource implements M0_2, AutoCloseable, ImageReader.OnImageAvailableListener {
    public abstract List frames();
}
