// Stand-in for the moai framework's monitor FpsArgs (the maker's, not served): written from the project's callers.
package moai.monitor.fps;

import android.content.Context;

/** Settings of a frame-rate monitor. */
public final class FpsArgs {
    public final Context context;
    public final long fpsSampleIntervalMs;
    public final long dropStackSampleIntervalMs;
    public final int minDropCountToLog;

    private FpsArgs(Builder b) {
        context = b.context;
        fpsSampleIntervalMs = b.fpsSampleIntervalMs;
        dropStackSampleIntervalMs = b.dropStackSampleIntervalMs;
        minDropCountToLog = b.minDropCountToLog;
    }

    public static final class Builder {
        private final Context context;
        private long fpsSampleIntervalMs = 1000;
        private long dropStackSampleIntervalMs = 16;
        private int minDropCountToLog = 5;

        public Builder(Context context) {
            this.context = context;
        }

        /** How long each frame-rate sample lasts. */
        public Builder setFpsSampleIntervalMs(long ms) {
            fpsSampleIntervalMs = ms;
            return this;
        }

        /** How often the main thread's stack is sampled while frames are late. */
        public Builder setDropStackSampleIntervalMs(long ms) {
            dropStackSampleIntervalMs = ms;
            return this;
        }

        /** Dropped frames in one go from which the stacks are logged. */
        public Builder setMinDropCountToLog(int count) {
            minDropCountToLog = count;
            return this;
        }

        public FpsArgs build() {
            return new FpsArgs(this);
        }
    }
}
