/*
 * Detects garbage collections with a sentinel object that only a weak reference holds. Once start
 * has created it, each collection that reclaims the sentinel runs finalize, which creates the next
 * sentinel and starts a thread that calls printStatistics. printStatistics counts the collection
 * under the class lock and takes the fragment shown by the current activity. It then reads the
 * listed /proc/meminfo fields, through reflection on a process helper, into a map keyed by string
 * resources. The count and the running flag are static and shared by every caller.
 */
package com.tencent.calvaza.util;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.qmuiteam.qmui.arch.QMUIFragmentActivity;
import com.tencent.calvaza.R;
import com.tencent.calvaza.fragment.base.BaseFragmentActivity;
import com.tencent.calvaza.modulecontext.ModuleContext;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;

public class GarbageCollection {
    /**
     * Set by start and not cleared here.
     */
    public static boolean running = false;
    /**
     * Number of printStatistics calls so far, one per noticed collection.
     */
    private static long mCount = 0;
    private static final String TAG = "GarbageCollection";
    private static final String className = "android.os.Process";
    private static final String methodName = "readProcLines";
    private static final String pathName = "/proc/meminfo";
    /**
     * Labels looked up in /proc/meminfo; readProcLines fills the matching slot of the sizes array,
     * so the order and length of the two arrays must match.
     */
    private static final String[] mMemInfoFields = new String[] {
            "MemTotal:",
            "MemFree:",
            "Buffers:",
            "Cached:",
    }; 
    /**
     * Only this weak reference points at the sentinel, which is what lets the collector reclaim it
     * and trigger finalize.
     */
    private static WeakReference<GarbageCollection> sObj = null;
    
    static public long getGCCount() {
        synchronized (className) {
            return mCount;
        }
    }

    /**
     * The count is raised on every call, but memory is not read when the current activity is not a
     * QMUIFragmentActivity or shows no fragment.
     */
    public static void printStatistics() {
        synchronized (GarbageCollection.class) {
            mCount++;
            Activity activity = BaseFragmentActivity.currentActivity.get();
            if (activity instanceof QMUIFragmentActivity) {
                QMUIFragmentActivity fragmentActivity = (QMUIFragmentActivity) activity;
                Fragment fragment = fragmentActivity.getCurrentFragment();
                if (fragment != null) {
                	String name = fragment.getClass().getName();
                	HashMap<String, String> map = new HashMap<String, String>();
                	map.put(ModuleContext.INSTANCE.getApp().getContext().getString(R.string.counter_gc_class), name);
                    try {
                        Method method = Class.forName(className).getMethod(methodName, String.class, String[].class, long[].class);
                        // One slot per field, in the same order as mMemInfoFields.
                        final long[] mMemInfoSizes = new long[mMemInfoFields.length];
                        mMemInfoSizes[0] = 30;
                        mMemInfoSizes[1] = -30;
                        final Object[] kk = new Object[3];
                        kk[0] = pathName;
                        kk[1] = mMemInfoFields;
                        kk[2] = mMemInfoSizes;
                        if (method != null) {
                            method.invoke(null, kk);
                            for (int i = 0; i < mMemInfoFields.length; i++) {
                            	// /proc/meminfo reports kB, so dividing by 1024 gives MB; for
                            	// example, MemTotal 2097152 kB becomes 2048 in the formatted
                            	// string.
                            	map.put(mMemInfoFields[i], String.format(
                            			ModuleContext.INSTANCE.getApp().getContext().getString(R.string.counter_gc_memory), mMemInfoSizes[i] / 1024));
                            }
                        }
                    } catch (Exception e) {
                        // A reflection, invocation or formatting failure is printed, and any
                        // fields not yet added stay out of the map.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * Calling start again replaces the sentinel; the old one becomes collectable as well and will
     * also run finalize.
     */
    public static void start() {
        sObj = new WeakReference<GarbageCollection>(new GarbageCollection());
        running = true;
    }
    
    @Override
    protected void finalize() {
        // re-arm a new sentinel so the next collection is noticed as well
        sObj = new WeakReference<GarbageCollection>(new GarbageCollection());
        // The statistics run on a new thread, not on the thread that calls finalize.
        new Thread("GarbageCollection") {
        	@Override
			public void run() {
    	        printStatistics();
    	    }
        }.start();
    }
}
