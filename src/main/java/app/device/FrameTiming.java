/*
 * Provides a fixed frame interval for 60 frames per second, rounded down to whole milliseconds.
 */
package app.device;

public final class FrameTiming {

    /* Object Lifecycle */

    private FrameTiming() {
    }

    /* Properties */

    public static final FrameTiming INSTANCE = new FrameTiming();
    /**
     * 1000 / 60 is about 16.67, and floor makes it 16 ms.
     */
    private static final long FRAME_INTERVAL_MS = (long) Math.floor(1_000.0 / 60.0);

    /* Functions */

    public final long getFrameIntervalMs() {
        return FRAME_INTERVAL_MS;
    }
}
