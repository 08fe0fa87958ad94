/*
 * Holds the resolution, crop rectangle and rotation of one ResolutionInfo and compares them by
 * value. The nested Builder collects the three fields, and build creates the immutable instance.
 * The constructor is private, so the Builder is the only way to create one.
 */
package camera.resolution;

import android.graphics.Rect;
import android.util.Size;

import java.util.Objects;

/**
 * The value behind ResolutionInfo, as AutoValue generates it: equal when resolution, crop rectangle and rotation are.
 */
final class ResolutionDataImpl extends ResolutionInfo.ResolutionData {
    private final Size resolution;
    private final Rect cropRect;
    private final int rotation;

    private ResolutionDataImpl(Size resolution, Rect cropRect, int rotation) {
        this.resolution = resolution;
        this.cropRect = cropRect;
        this.rotation = rotation;
    }

    @Override
    Size getResolution() {
        return resolution;
    }

    @Override
    Rect getCropRect() {
        return cropRect;
    }

    @Override
    int getRotation() {
        return rotation;
    }

    @Override
    public boolean equals(Object o) {
        // Equality accepts any ResolutionData and reads the other side through its getters, so two
        // implementations with the same three values are equal. A null field equals only null.
        if (!(o instanceof ResolutionInfo.ResolutionData)) {
            return false;
        }
        ResolutionInfo.ResolutionData that = (ResolutionInfo.ResolutionData) o;
        return Objects.equals(resolution, that.getResolution()) && Objects.equals(cropRect, that.getCropRect())
                && rotation == that.getRotation();
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal values hash alike.
        return Objects.hash(resolution, cropRect, rotation);
    }

    @Override
    public String toString() {
        return "ResolutionInfo{resolution=" + resolution + ", cropRect=" + cropRect + ", rotation=" + rotation + "}";
    }

    static final class Builder extends ResolutionInfo.ResolutionData.Builder {
        private Size resolution;
        private Rect cropRect;
        /**
         * If a setter is not called before build, rotation stays 0 and the other two fields stay
         * null.
         */
        private int rotation;

        Builder setResolution(Size resolution) {
            this.resolution = resolution;
            return this;
        }

        @Override
        Builder setCropRect(Rect cropRect) {
            this.cropRect = cropRect;
            return this;
        }

        @Override
        Builder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        @Override
        ResolutionInfo.ResolutionData build() {
            return new ResolutionDataImpl(resolution, cropRect, rotation);
        }
    }
}
