package app.camera;

import F.M0_2;

/**
 * Marker type that adds no methods beyond M0_2 and AutoCloseable.
 */
public interface CloseableFrame extends M0_2, AutoCloseable {
}
