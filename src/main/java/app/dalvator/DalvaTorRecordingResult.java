/*
 * Immutable value for a recording: creation time in milliseconds, duration in seconds as a double,
 * and a non-null file path. Equality, hashing and toString cover all three fields.
 */
package app.dalvator;

import kotlin.jvm.internal.Intrinsics;

public final class DalvaTorRecordingResult {

    private final long createdAtMs;
    private final double durationSec;
    private final String filePath;

    public DalvaTorRecordingResult(long createdAtMs, double durationSec, String filePath) {
        // Only the path is null-checked; any long and double values are accepted as given.
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        this.createdAtMs = createdAtMs;
        this.durationSec = durationSec;
        this.filePath = filePath;
    }

    public final long getCreatedAtMs() {
        return createdAtMs;
    }

    public final double getDurationSec() {
        return durationSec;
    }

    public final String getFilePath() {
        return filePath;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DalvaTorRecordingResult)) {
            return false;
        }
        DalvaTorRecordingResult dalvaTorRecordingResult = (DalvaTorRecordingResult) other;
        if (this.createdAtMs != dalvaTorRecordingResult.createdAtMs) {
            return false;
        }
        // Double.compare is used instead of ==, so NaN equals NaN and 0.0 differs from -0.0. This
        // matches Double.hashCode, which keeps equals and hashCode consistent.
        if (Double.compare(this.durationSec, dalvaTorRecordingResult.durationSec) != 0) {
            return false;
        }
        return Intrinsics.areEqual(this.filePath, dalvaTorRecordingResult.filePath);
    }

    @Override
    public int hashCode() {
        // Folds time, duration and path in that order with the multiplier 31.
        return (((Long.hashCode(this.createdAtMs) * 31) + Double.hashCode(this.durationSec)) * 31) + this.filePath.hashCode();
    }

    @Override
    public String toString() {
        return "DalvaTorRecordingResult(createdAtMs=" + this.createdAtMs + ", durationSec=" + this.durationSec + ", filePath=" + this.filePath + ")";
    }
}
