// Stand-in for the Onyx e-ink device SDK (not served; a device): written from the project's callers.
package com.onyx.android.sdk.common.request;

import android.content.Context;
import android.os.PowerManager;

/** Holds one wake lock, taken for a time. */
public class WakeLockHolder {
    private PowerManager.WakeLock wakeLock;

    public void acquireWakeLock(Context context, int flags, String tag, int timeoutMs) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm == null) {
                return;
            }
            if (wakeLock == null) {
                wakeLock = pm.newWakeLock(flags, tag);
            }
            wakeLock.acquire(timeoutMs);
        } catch (Throwable ignored) {
        }
    }

    public void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }
}
