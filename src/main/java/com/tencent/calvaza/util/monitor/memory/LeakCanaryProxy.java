/*
 * Reaches LeakCanary through reflection, holding the names of its class and methods plus a stored
 * watcher method and watcher object. watch invokes that method on the watcher, while install has
 * an empty body here.
 */
package com.tencent.calvaza.util.monitor.memory;

import android.app.Application;

import java.lang.reflect.Method;

class LeakCanaryProxy {
    private static final String TAG = "LeakCanaryProxy";
    private static final String LEAK_CANARY_NAME = "com.squareup.leakcanary.LeakCanary";

    private static final String METHOD_CHECK = "isInAnalyzerProcess";
    private static final String METHOD_INSTALL = "install";
    private static final String METHOD_WATCH = "watch";

    private static boolean LEAK_CANARY_INSTALLED = false;

    private static Method sWatcherMethod;
    private static Object sRefWatcher;

    static void install(Application app) {
    }

    /**
     * Returns at once unless the installed flag is set; any exception from the reflective call is
     * caught and dropped.
     */
    static void watch(Object ref) {
        if (!LEAK_CANARY_INSTALLED) {
            return;
        }

        try {
            sWatcherMethod.invoke(sRefWatcher, ref);
            ref.getClass();
        } catch (Exception e) {
            e.toString();
        }
    }

}
