/*
 * Keeps one static crash listener and reports caught exceptions by wrapping them in a
 * RuntimeException and passing them to the inherited handleCatchException. Separately, it resets a
 * stored crash count once at least a day has passed since the stored crash time.
 */
package com.tencent.calvaza.util.rdm;

import com.tencent.calvaza.preferences.ConditionDeviceStorage;
import com.tencent.calvaza.preferences.ConditionPrefs;
import com.tencent.calvaza.prefs.Preferences;

import d.g.c.a.b_2;

public class WRCrashReport extends b_2 {
    private static OnCrashListener onCrashListenerStatic;
    private static final String TAG = "WRCrashReport";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
     */
    private static final long MILLIS_FOR_DAY = (long) 86400000;
    private static final int CRASH_COUNT_TO_REVERT = 3;

    public interface OnCrashListener {
        void onCrash();
    }

    /**
     * Subtracts the stored crash time from the current time and resets the counter to 0 only when
     * the gap is one day or more. For example, a crash stored at 10:00 yesterday and a check at
     * 10:05 today gives a gap above 86,400,000 ms, so the count is reset; a check at 09:55 leaves
     * it unchanged.
     */
    public static void checkNeedRevert() {
        if (System.currentTimeMillis() - Preferences.of(ConditionPrefs.class).getCrashTime() >= MILLIS_FOR_DAY) {
            ConditionDeviceStorage conditionDeviceStorage = ConditionDeviceStorage.INSTANCE;
            conditionDeviceStorage.getCrashCount().set(0);
        }
    }

    public static void onCrash() {
        // The field is read once into a local, so a listener set to null after the check cannot be
        // the one invoked.
        OnCrashListener onCrashListener = onCrashListenerStatic;
        if (onCrashListener != null) {
            onCrashListener.onCrash();
        }
    }

    public static void reportToRDM(String content) {
        reportToRDM(content, null);
    }

    /**
     * Reporting always uses a new RuntimeException, so its stack trace starts in this method; a
     * given throwable is kept as its cause. A new, unstarted Thread is passed as the thread
     * argument.
     */
    public static void reportToRDM(String content, Throwable throwable) {
        if (throwable == null) {
            throwable = new RuntimeException("CatchedException");
        } else {
            throwable = new RuntimeException("CatchedException", throwable);
        }
        handleCatchException(new Thread(), throwable, content, null);
    }

    /**
     * Only one listener is kept; each call replaces the previous one, and null removes it.
     */
    public static void setOnCrashListener(OnCrashListener onCrashListener) {
        onCrashListenerStatic = onCrashListener;
    }
}
