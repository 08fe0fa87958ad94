package app.dalvator;

/**
 * Window size in pixels, as PopupGeometry.computeSize chooses it.
 */
public record WindowSize(int width, int height) {
}
