/*
 * Abstract surface output that also reports a maximum image count and a nullable timestamp.
 */
package app.camera;

public abstract class OutputConfig implements SurfaceOutput {
    public abstract int getMaxImages();

    public abstract Long getTimestamp();
}
