/*
 * Static front for a single KillMonitor. install creates the monitor only when the
 * FeatureKillMonitor value is above zero, and at once clears any marker left from the last run.
 * Every other call does nothing until then.
 */
package com.tencent.calvaza.util.monitor.kill;

import android.content.Context;

import moai.feature.Features;

public class KillTracker {
    private static final String TAG = "killTracker";
    private static KillMonitor killMonitor = null;

    public static void beginMonitor(String cause) {
        if (null != killMonitor) {
            killMonitor.begin(cause);
        }
    }

    public static void checkLastKilled() {
        if (null != killMonitor) {
            killMonitor.checkNeedReport();
        }
    }

    public static void install(Context context) {
        // Calling install again replaces the monitor and registers another shutdown receiver.
        if(Features.<Integer>get(FeatureKillMonitor.class) > 0){
            killMonitor = new KillMonitor(context);
            checkLastKilled();
        }
    }

    public static void stopMonitor(String cause) {
        if (null != killMonitor) {
            killMonitor.stop(cause);
        }
    }
}
