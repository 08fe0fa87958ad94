/*
 * Abstract camera frame: closeable, resettable, with an integer state setter.
 */
package app.camera;

public abstract class AbstractCameraFrame implements CloseableFrame, FrameState {
    public abstract void reset();

    public abstract void setState(int state);
}
