/*
 * Derives a pipeline depth limit from camera characteristics, lazily. The constructor rejects null
 * inputs and wraps the metadata lookup in a Kotlin lazy, so the metadata is read on the first
 * getMaxPipelineDepth call and that result is reused afterwards.
 */
package app.camera;

import androidx.camera.camera2.pipe.CameraMetadata;
import androidx.camera.camera2.pipe.CameraPipe;
import androidx.camera.camera2.pipe.MemoryEstimator;
import androidx.camera.camera2.pipe.core.Threads;

import android.hardware.camera2.CameraCharacteristics;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

public final class PipelineDepthConfig implements PipelineDepthSource {
    private final Lazy<Integer> maxPipelineDepth;
    private final MemoryEstimator memoryEstimator;
    private final Threads threads;

    public PipelineDepthConfig(Threads threads, CameraPipe.Config cameraPipeConfig, CameraMetadata cameraMetadata, MemoryEstimator memoryEstimator) {
        Intrinsics.checkNotNullParameter(threads, "threads");
        Intrinsics.checkNotNullParameter(cameraPipeConfig, "cameraPipeConfig");
        Intrinsics.checkNotNullParameter(cameraMetadata, "cameraMetadata");
        Intrinsics.checkNotNullParameter(memoryEstimator, "memoryEstimator");
        this.threads = threads;
        this.memoryEstimator = memoryEstimator;
        cameraPipeConfig.getPlatformApiCompat();
        // The default Kotlin lazy is synchronized, so concurrent first calls compute the value
        // once.
        this.maxPipelineDepth = LazyKt.lazy(() -> {
            return computeMaxPipelineDepth(cameraMetadata);
        });
    }

    /**
     * The first call triggers the metadata read; later calls return the cached value.
     */
    public final int getMaxPipelineDepth() {
        return this.maxPipelineDepth.getValue();
    }

    // 64 minus the reported pipeline depth, or minus 10 when the camera does not report one.
    private static final int computeMaxPipelineDepth(CameraMetadata cameraMetadata) {
        Byte maxDepth = cameraMetadata.get(CameraCharacteristics.REQUEST_PIPELINE_MAX_DEPTH);
        // Example: a reported depth of 8 gives 56; with no reported value the result is 54.
        return 64 - (maxDepth != null ? maxDepth.byteValue() : (byte) 10);
    }
}
