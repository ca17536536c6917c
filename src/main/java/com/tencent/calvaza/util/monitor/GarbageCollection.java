/*
 * Counts garbage-collection cycles, using an object whose only strong reference is a
 * WeakReference. When a collection finalizes it, finalize replaces it with a fresh weakly held
 * instance, so the next collection finalizes again. Each finalize starts a thread that bumps the
 * counter and reads memory figures for the current fragment's screen. GCMonitorOn starts this
 * cycle and GCMonitorOff leaves it off.
 */
package com.tencent.calvaza.util.monitor;

import android.app.Activity;

import com.qmuiteam.qmui.arch.QMUIFragmentActivity;
import com.qmuiteam.qmui.arch.c_2;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.feature.debug.GCMonitor;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import moai.fragment.base.BaseFragmentActivity;

public class GarbageCollection {

    /**
     * The only reference to the sentinel; being weak, it lets the collector finalize the instance
     * on a later collection.
     */
    private static WeakReference<GarbageCollection> sObj;
    private static final String className = "android.os.Process";
    private static final String methodName = "readProcLines";
    private static final String pathName = "/proc/meminfo";
    private static final String TAG = "GarbageCollection";
    private static final String[] mMemInfoFields = {
            "MemTotal:", "MemFree:", "Buffers:", "Cached:"
    };
    /**
     * Number of finalizations seen since the process started; incremented under the class lock in
     * printStatistics.
     */
    private static long mCount = 0;
    public static boolean running = false;

    @Override
    protected void finalize() throws Throwable {
        // Installs the next weakly held sentinel before returning, so every collection that
        // reclaims one leaves another for the next.
        sObj = new WeakReference<>(new GarbageCollection()); /* 使对象可复活 */
        new Thread("GarbageCollection") {
            public void run() {
                printStatistics();
            }
        }.start();
    }

    /**
     * Calling this more than once just replaces the sentinel; the old one will still be finalized
     * and counted.
     */
    public static void start() {
        sObj = new WeakReference<>(new GarbageCollection());
        running = true;
    }

    public static long getGCCount() {
        synchronized (className) {
            return mCount;
        }
    }

    /**
     * Runs on a new thread per finalization. The class lock serializes the counter increment and
     * the table building when collections arrive close together.
     */
    public static void printStatistics() {
        synchronized (GarbageCollection.class) {
            mCount++;
            // Memory figures are gathered only when the current activity is a QMUIFragmentActivity
            // with a current fragment; the count is incremented either way.
            Activity activity = BaseFragmentActivity.currentActivity.get();
            if (activity instanceof QMUIFragmentActivity) {
                c_2 fragment = ((QMUIFragmentActivity) activity).getCurrentFragment();
                if (fragment != null) {
                    String currentView = fragment.getClass().getName();
                    Map<String, String> table = new HashMap<>();
                    table.put(WRApplicationContext.sharedInstance().getString(R.string.memory_monitor_current_view), currentView);
                    try {
                        long[] outSizes = new long[4];
                        outSizes[0] = 30;
                        outSizes[1] = -30;
                        Class<?> procClazz = Class.forName(className);
                        // Calls the method reflectively with the path, the four field labels and
                        // the output array, which the call fills in the same order as
                        // mMemInfoFields.
                        Method method = procClazz.getMethod(methodName, new Class[]{String.class,
                                String[].class, long[].class});
                        if (method != null) {
                            method.invoke(null, pathName, mMemInfoFields, outSizes);
                            // Each value is divided by 1024 before formatting, so a reading of
                            // 2048 is shown as 2.
                            for (int i = 0; i < mMemInfoFields.length; i++) {
                                table.put(mMemInfoFields[i], String.format(WRApplicationContext.sharedInstance().
                                        getString(R.string.memory_monitor_memory_format), outSizes[i] / 1024));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static class GCMonitorOff implements GCMonitor {
        @Override
        public void start() {
        }
    }

    /**
     * Selected when GC monitoring is enabled; start() begins the finalize cycle.
     */
    public static class GCMonitorOn implements GCMonitor {
        @Override
        public void start() {
            GarbageCollection.start();
        }
    }
}
