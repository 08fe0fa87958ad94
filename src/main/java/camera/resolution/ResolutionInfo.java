/*
 * Wraps a resolution size, a crop rectangle and a rotation in a ResolutionData value built through
 * a builder. Only the size is exposed, while equality, hash and string form all delegate to the
 * wrapped value.
 */
package camera.resolution;

import android.graphics.Rect;
import android.util.Size;

/**
 * Holds a resolution together with a crop rectangle and a rotation.
 */
public class ResolutionInfo {

    private final ResolutionData info;

    public ResolutionInfo(Size size, Rect rect, int rotation) {
        info = new ResolutionDataImpl.Builder().setResolution(size).setCropRect(rect).setRotation(rotation).build();
    }

    abstract static class ResolutionData {

        abstract Size getResolution();

        abstract Rect getCropRect();

        abstract int getRotation();

        abstract static class Builder {

            abstract Builder setCropRect(Rect cropRect);

            abstract Builder setRotation(int rotation);

            abstract ResolutionData build();
        }
    }

    public Size getResolution() {
        return info.getResolution();
    }

    @Override
    public boolean equals(Object o) {
        // Two infos are equal exactly when their wrapped data values are equal.
        return o instanceof ResolutionInfo && info.equals(((ResolutionInfo) o).info);
    }

    @Override
    public int hashCode() {
        return info.hashCode();
    }

    @Override
    public String toString() {
        return info.toString();
    }
}
