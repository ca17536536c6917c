/*
 * Installs a default uncaught-exception handler that looks for an OutOfMemoryError anywhere in a
 * crash's cause chain. On a match it marks that an OOM happened, tells the listener, and passes on
 * a wrapper whose message is a heap summary. install also starts a daemon thread that backs a
 * RefMonitor tracking objects given to watch. The summary and the page dump read from that monitor
 * and from the listener. The listener is a shared static set by install, so the heap and page
 * methods need install to have run.
 */
package com.tencent.calvaza.util.monitor.memory;

import android.app.Application;
import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.tencent.calvaza.toastutil.Toasts;

import java.io.File;

/**
 * Tracker out of memory errors and record some snapshots
 */
public class OOMMonitor {
    private static final String TAG = "OOMMonitor";
    private static final String DIR_NAME = "oom";
    private static final String FILENAME = "out-of-memory.hprof";

    /**
     * Set only by the handler, when a crash contains an OOM.
     */
    private static boolean sOOMHappened = false;

    public static OOMMonitorListener listener;

    private static RefMonitor sRefMonitor;
    private static HeapTracker sTracker;

    static void setOOMHappened(boolean happened) {
        sOOMHappened = happened;
    }

    public static boolean isOOMHappened() {
        return sOOMHappened;
    }

    public interface OOMMonitorListener {
        public void onHandleException();
        public String getPageSize(); //current pages count size
        public void dumpPagesMessage(StringBuilder msg); //pages
    }

    /**
     * Does nothing while no tracker is set.
     */
    public static void trackHeap() {
        if (null == sTracker) {
            return;
        }
        sTracker.track();
    }

    /**
     * Appends "PAGES:" and the listener's text. If the ref monitor exists, it then appends
     * "RETAINED:" and the keys still alive, which forces a GC and a 500 ms wait on the calling
     * thread.
     */
    public static StringBuilder dumpPagesMessage(StringBuilder msg) {
        msg.append("PAGES:");
        listener.dumpPagesMessage(msg);
        msg.append("\n");

        if (sRefMonitor != null) {
            msg.append("RETAINED:");
            sRefMonitor.dumpRetained(msg);
        }
        return msg;
    }

    public static StringBuilder heapState(StringBuilder msg) {
        Runtime runtime = Runtime.getRuntime();
        // Used heap in bytes: 64 MB total with 16 MB free appends 50331648, and the full output
        // looks like "[Heap:50331648][Pages:3,Retained:2]".
        long usedMemInM = runtime.totalMemory() - runtime.freeMemory();
        msg.append("[Heap:")
                .append(usedMemInM)
                .append("]")
        .append("[Pages:").append(listener.getPageSize());

        if (null != sRefMonitor) {
            int count = sRefMonitor.retainedCount();
            msg.append(",Retained:").append(count);
        }

        msg.append("]");

        return msg;
    }

    /**
     * The listener is updated even when an OOMHandler is already the default, but then nothing
     * else is installed, so a second call adds no handler, thread or monitor.
     */
    public static void install(final Application application, OOMMonitorListener listenerT) {
        listener = listenerT;
        final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();

        if (oldHandler instanceof OOMHandler) {
            return;
        }

        Thread.setDefaultUncaughtExceptionHandler(new OOMHandler(oldHandler, application));

        HandlerThread thread = new HandlerThread("MTracker");
        thread.setDaemon(true);
        thread.start();

        // With the last argument false, the monitor only drains collected references and never
        // calls this callback; when it is called, only level HIGH logs and shows a toast.
        sRefMonitor = new RefMonitor(new Handler(thread.getLooper()), new RefMonitor.LeakCallback() {
            @Override
            public void leak(RefMonitor.KeyedWeakReference ref, RefMonitor.LeakLevel level) {

                StringBuilder msg = new StringBuilder("Object[");
                msg.append(ref.name).append("] might be leaked with level:").append(level.name());

                final String content = msg.toString();

                switch (level) {
                    case HIGH:
                        Log.e(TAG, content);
                        Toasts.INSTANCE.l(ref.name + " might be leaked.");
                }
            }
        }, false);

        LeakCanaryProxy.install(application);
    }

    /**
     * The monitor key is the object's simple class name; before install, watch reaches only the
     * proxy.
     */
    public static void watch(Object ref) {
        LeakCanaryProxy.watch(ref);

        if (null != sRefMonitor) {
            sRefMonitor.watch(ref, ref.getClass().getSimpleName());
        }
    }

    private static class OOMHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler defaultHandler;
        private final Context context;

        public OOMHandler(Thread.UncaughtExceptionHandler defaultHandler, Context context) {
            this.defaultHandler = defaultHandler;
            this.context = context.getApplicationContext();
            
        }

        /**
         * Walks getCause until it finds an OutOfMemoryError or reaches null.
         */
        private boolean containsOom(Throwable throwable) {
            if (throwable instanceof OutOfMemoryError) {
                return true;
            }

            Throwable cause = throwable;

            do {
                cause = cause.getCause();

                if (cause == null) {
                    return false;
                }

                if (cause instanceof OutOfMemoryError) {
                    return true;
                }

            } while (true);
        }

        /**
         * Writes an hprof snapshot into the app-private "oom" directory; any Throwable, including
         * one raised by the dump, is ignored.
         */
        private void dumpHeap() {
            File file = new File(context.getDir(DIR_NAME, Context.MODE_PRIVATE), FILENAME);
            try {
                Debug.dumpHprofData(file.getAbsolutePath());
            } catch (Throwable e) {
            }
        }

        /**
         * A crash without an OOM is returned unchanged; for an OOM, the original becomes the cause
         * of the wrapper.
         */
        private Throwable handleException(Thread thread, Throwable ex) {
            if (!containsOom(ex)) {
                return ex;
            }

            setOOMHappened(true);
            listener.onHandleException();

            StringBuilder msg = heapState(new StringBuilder());

            Throwable wrap = new OOMError(msg.toString(), ex);

            return wrap;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // If wrapping throws an Exception, ex keeps the original throwable, so the previous
            // handler still receives the crash; with no previous handler nothing further happens
            // here.
            try {
                ex = handleException(thread, ex);
            } catch (Exception wrapError) {
                wrapError.printStackTrace();
            }

            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
        }
    }

    /**
     * getMessage returns the heap summary, while the cause keeps the original error and its trace.
     */
    private static class OOMError extends RuntimeException {
        private final String errorMsg;

        public OOMError(String msg, Throwable origin) {
            super(origin);
            this.errorMsg = msg;
        }

        @Override
        public String getMessage() {
            return this.errorMsg;
        }
    }
}
