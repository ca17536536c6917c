// Stand-in for the moai framework's Threads (the maker's, not served): written from the project's callers.
package moai.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Running code on the main thread (its Handler) or on a background pool. */
public final class Threads {
    private static final Handler sMain = new Handler(Looper.getMainLooper());
    private static final ExecutorService sBackground = new ThreadPoolExecutor(2, 8, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new MThreadFactory("Threads.background", Thread.NORM_PRIORITY - 1));
    private static final ScheduledExecutorService sDelayed = new ScheduledThreadPoolExecutor(1,
            new MThreadFactory("Threads.delayed", Thread.NORM_PRIORITY - 1));

    private Threads() {
    }

    public static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs now when called on the main thread, else posts it there. */
    public static void runOnMainThread(Runnable runnable) {
        if (isOnMainThread()) {
            runnable.run();
        } else {
            sMain.post(runnable);
        }
    }

    public static void runOnMainThread(Runnable runnable, long delayMillis) {
        sMain.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbackOnMain(Runnable runnable) {
        sMain.removeCallbacks(runnable);
    }

    public static boolean hasCallbackOnMainThread(Runnable runnable) {
        return sMain.hasCallbacks(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        sBackground.execute(runnable);
    }

    public static void runInBackground(final Runnable runnable, long delayMillis) {
        sDelayed.schedule(new Runnable() {
            @Override
            public void run() {
                sBackground.execute(runnable);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    public static Handler mainHandler() {
        return sMain;
    }
}
