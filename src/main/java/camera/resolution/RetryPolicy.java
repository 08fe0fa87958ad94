/*
 * Decides from a RetryContext, meaning the attempt count, the last error and the elapsed time,
 * whether to retry, after what delay, or to finish without failure. Ready-made policies cover no
 * retrying and camera provider start-up with a 6000 ms timeout. RetryState pairs a policy with its
 * starting delay to produce the next policy.
 */
package camera.resolution;

import androidx.camera.core.impl.CameraProviderInitRetryPolicy;
import androidx.camera.core.impl.RetryPolicyInternal;
import androidx.camera.core.impl.TimeoutRetryPolicy;

/**
 * Policy that controls whether an action should be retried.
 */
public interface RetryPolicy {

    static long defaultTimeoutMillis() {
        return 6000L;
    }

    default long getInitialDelay() {
        return 0L;
    }

    RetryResult evaluate(RetryContext retryContext);
    /**
     * Ignores the context and never retries.
     */
    RetryPolicy NO_RETRY_POLICY = retryContext -> RetryResult.NO_RETRY;
    RetryPolicy TIMEOUT_POLICY = new CameraProviderInitRetryPolicy.Legacy(defaultTimeoutMillis());
    RetryPolicy DEFAULT_POLICY = new CameraProviderInitRetryPolicy(defaultTimeoutMillis());

    /**
     * Context information for a retry operation.
     */
    interface RetryContext {
        int getAttempt();

        Throwable getThrowable();

        long getElapsedMillis();
    }

    /**
     * Represents the result of a single evaluation of a retry.
     */
    final class RetryResult {
        private final boolean shouldRetry;
        private final long delayMillis;
        private final boolean completeWithoutFailure;
        public static final RetryResult NO_RETRY = new RetryResult(false, 0L);
        /**
         * RETRY_DEFAULT waits defaultDelayMillis, which is 500 ms, RETRY_SHORT waits 100 ms and
         * NO_RETRY waits 0.
         */
        public static final RetryResult RETRY_DEFAULT = new RetryResult(true);
        public static final RetryResult RETRY_SHORT = new RetryResult(true, 100L);
        /**
         * Signals to complete without failure.
         */
        public static RetryPolicy.RetryResult COMPLETE = new RetryResult(false, 0L, true);

        private RetryResult(boolean shouldRetry) {
            this(shouldRetry, defaultDelayMillis());
        }

        private RetryResult(boolean shouldRetry, long delayMillis) {
            this(shouldRetry, delayMillis, false);
        }

        /**
         * Asking to finish without failure while also retrying fails the argument check, so a
         * completing result is never a retrying one, as with COMPLETE.
         */
        private RetryResult(boolean shouldRetry, long delayMillis, boolean completeWithoutFailure) {
            this.shouldRetry = shouldRetry;
            this.delayMillis = delayMillis;
            if (completeWithoutFailure) {
                androidx.core.util.Preconditions.checkArgument(!shouldRetry, "shouldRetry must be false when completeWithoutFailure is set to true");
            }

            this.completeWithoutFailure = completeWithoutFailure;
        }

        public long getDelayMillis() {
            return this.delayMillis;
        }

        public boolean isCompleteWithoutFailure() {
            return this.completeWithoutFailure;
        }

        public boolean shouldRetry() {
            return this.shouldRetry;
        }

        public static long defaultDelayMillis() {
            return 500L;
        }
    }

    /**
     * Holds a policy together with its current delay.
     */
    final class RetryState {
        private final RetryPolicy policy;
        private long delayMillis;

        public RetryState(RetryPolicy policy) {
            this.policy = policy;
            // The starting delay is the policy's initial delay, which is 0 unless the policy
            // overrides it.
            this.delayMillis = policy.getInitialDelay();
        }

        /**
         * Returns a policy derived from the held policy and the current delay.
         */
        public RetryPolicy nextPolicy() {
            // Internal policies copy themselves with the held delay. Any other policy is wrapped
            // in a TimeoutRetryPolicy built from that delay and the policy.
            return this.policy instanceof RetryPolicyInternal ? ((RetryPolicyInternal) this.policy).copy(this.delayMillis) : new TimeoutRetryPolicy(this.delayMillis, this.policy);
        }
    }
}
