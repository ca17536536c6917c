package com.tencent.calvaza.util.monitor.memory;

import android.util.Log;

/**
 * Samples the Java heap for OOMMonitor.trackHeap: each track() reads the used heap (total minus
 * free) and keeps the peak, logging when a sample passes the warning share of the max heap, so
 * a later out-of-memory report can tell how high the heap went.
 */
public class HeapTracker {
    private static final String TAG = "HeapTracker";
    /** A sample above this share of the max heap is logged. */
    private static final float WARN_RATIO = 0.85f;

    private long mPeakUsed;
    private long mLastUsed;

    public void track() {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        mLastUsed = used;
        if (used > mPeakUsed) {
            mPeakUsed = used;
        }
        long max = runtime.maxMemory();
        if (max > 0 && used > max * WARN_RATIO) {
            Log.w(TAG, "heap high: used " + used + " of max " + max + ", peak " + mPeakUsed);
        }
    }

    public long getPeakUsed() {
        return mPeakUsed;
    }

    public long getLastUsed() {
        return mLastUsed;
    }
}
