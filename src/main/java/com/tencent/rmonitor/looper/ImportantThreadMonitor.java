/*
 * Watches one Looper's thread for lag. start builds a Handler and a LooperObserver on the given
 * Looper, passing this object both as the callback that receives collected MonitorInfo and as the
 * per-message sampling decision, then queues a delayed liveness check. onAfterStack forwards each
 * non-null MonitorInfo to LooperReport. stop tears down the observer and all pending messages and
 * clears the running flag, so start can be called again.
 */
package com.tencent.rmonitor.looper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.tencent.rmonitor.common.logger.Logger;
import com.tencent.rmonitor.looper.listener.ILooperMsgSampling;
import com.tencent.rmonitor.looper.listener.IMonitorCallback;
import com.tencent.rmonitor.looper.provider.LagParam;

public class ImportantThreadMonitor implements IMonitorCallback, ILooperMsgSampling, Handler.Callback {

    private final static String TAG = "RMonitor_looper_ITMonitor";

    /**
     * 10 * 60 * 1000 = 600000 ms, so the liveness check is queued ten minutes ahead.
     */
    private final static long CHECK_INTERVAL_MS = 10 * 60 * 1000;

    private final static int MSG_CHECK = 1;

    @NonNull
    private final Looper looper;

    /**
     * This is a separate instance from the constructor argument, and its values arrive through
     * copyFrom.
     */
    private final LagParam lagParam = new LagParam();

    private LooperObserver observer = null;

    private Handler handler = null;

    private boolean running = false;

    protected ImportantThreadMonitor(@NonNull Looper looper, LagParam lagParam) {
        this.looper = looper;
        this.lagParam.copyFrom(lagParam);
    }

    @Override
    public boolean whetherMsgSampling() {
        // Math.random() returns a value in [0, 1), so a ratio of 0 never samples and a ratio of 1
        // always does. A ratio of 0.2 samples about one message in five, whenever collection is
        // allowed.
        return LooperConfig.INSTANCE.isCanCollect(158)
                && Math.random() < lagParam.eventSampleRatio;
    }

    private boolean isLooperAlive() {
        return looper.getThread().isAlive();
    }

    private void scheduleCheck() {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(MSG_CHECK, CHECK_INTERVAL_MS);
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // A live thread gets its next check queued, while a dead thread's Looper can no longer run
        // anything, so the monitor shuts itself down.
        if (msg.what == MSG_CHECK) {
            if (isLooperAlive()) {
                scheduleCheck();
            } else {
                stop();
            }
        }

        return true;
    }

    @Override
    public void onAfterStack(MonitorInfo monitorInfo) {
        if (monitorInfo == null) {
            return;
        }

        LooperReport.INSTANCE.gotoReport(monitorInfo);
    }

    public void start() {
        // The liveness check runs before the running flag is tested, so a dead thread is rejected
        // even on a repeated call.
        if (!isLooperAlive()) {
            Logger.INSTANCE.e(TAG, "start fail for looper is not alive.");
            return;
        }

        if (running) {
            Logger.INSTANCE.e(TAG, "has start yet.");
            return;
        }

        // The Handler must exist before scheduleCheck runs, because scheduleCheck does nothing
        // while handler is null.
        handler = new Handler(looper);

        observer = new LooperObserver(lagParam);
        observer.prepare(looper, this, this);

        scheduleCheck();

        running = true;

        Logger.INSTANCE.i(TAG, "start");
    }

    /**
     * Every step checks for null, so calling stop before start, or twice, only logs and resets the
     * flag.
     */
    public void stop() {
        if (observer != null) {
            observer.stop();
            observer = null;
        }

        if (handler != null) {
            // Passing null removes every pending message and callback on this handler, including a
            // queued MSG_CHECK.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;

        running = false;

        Logger.INSTANCE.i(TAG, "stop");
    }
}
