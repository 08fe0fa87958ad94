package app.camera;

import F.N_2;
import F.P_2;
import F.r0_2;

import I.y_2;

import android.hardware.camera2.CameraCharacteristics;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

public final class PipelineDepthConfig implements PipelineDepthSource {
    private final Lazy maxPipelineDepth;
    private final r0_2 memoryEstimator;
    private final y_2 threads;

    /**
     * All four arguments must be non-null; cameraMetadata is kept only by the lazy initializer.
     */
    public PipelineDepthConfig(y_2 threads, P_2.d_2 cameraPipeConfig, N_2 cameraMetadata, r0_2 memoryEstimator) {
        Intrinsics.checkNotNullParameter(threads, "threads");
        Intrinsics.checkNotNullParameter(cameraPipeConfig, "cameraPipeConfig");
        Intrinsics.checkNotNullParameter(cameraMetadata, "cameraMetadata");
        Intrinsics.checkNotNullParameter(memoryEstimator, "memoryEstimator");
        this.threads = threads;
        this.memoryEstimator = memoryEstimator;
        cameraPipeConfig.g();
        // Metadata is read on first access of maxPipelineDepth, not during construction.
        this.maxPipelineDepth = LazyKt.lazy(() -> {
            return computeMaxPipelineDepth(cameraMetadata);
        });
    }

    // 64 minus the reported pipeline depth, or minus 10 when the camera does not report one.
    private static final int computeMaxPipelineDepth(N_2 cameraMetadata) {
        Byte maxDepth = (Byte) cameraMetadata.r0(CameraCharacteristics.REQUEST_PIPELINE_MAX_DEPTH);
        // Example: a reported depth of 8 gives 56; no reported value gives 54.
        return 64 - (maxDepth != null ? maxDepth.byteValue() : (byte) 10);
    }
}
