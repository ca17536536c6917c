/*
 * Holds the app's fixed set of Rx schedulers, each wrapping its own statically built
 * ThreadPoolExecutor with a named thread factory and a per-pool rejection handler. Callers pick a
 * pool through the accessor methods. The name-to-scheduler map is filled in the static block and
 * is read only by the rejection handler, which uses it to attach worker info to a one-time report
 * per pool. back runs a plain Runnable on the background pool with its errors swallowed, and
 * isMainThread checks the calling thread against the main looper.
 */
package com.tencent.calvaza.util;

import android.os.Looper;
import android.util.Log;

import com.tencent.calvaza.book.PreloadManager;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;
import com.tencent.calvaza.util.monitor.scheduler.WRExecutorScheduler;
import com.tencent.calvaza.util.rdm.WRCrashReport;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import moai.concurrent.BlockingLIFOQueue;
import moai.concurrent.GapQueue;
import moai.concurrent.MThreadFactory;
import moai.fragment.base.LifeDetection;
import moai.rx.ContextScheduler;

import rx.Observable;
import rx.Scheduler;

public class WRSchedulers {
    private static final String TAG = "WRSchedulers";
    private static String COMMON_POOL = "WRCommonPool";
    private static String TTS_POOL = "WRTTSPool";
    private static String NETWORK_POOL = "WRNetworkPool";
    private static String PRELOAD_POOL = "WRPreloadPool";
    private static String IMAGE_POOL = "WRImagePool";
    private static String TYPESETTING_POOL = "TypeSetting";
    private static String OSSLOG_POOL = "OssLog";
    private static String LOW_PRIORITY_POOL = "WRLowPriorityPool";
    /**
     * Keyed by pool name so LogRejectedExecutionHandler, which only knows its name, can find the
     * scheduler to pull worker info from; it is filled in the static block after all schedulers
     * exist.
     */
    private static Map<String, Scheduler> schedulerMap = new ConcurrentHashMap<>();

    /**
     * Single worker with a queue of 16: once 16 tasks wait behind the running one, further submits
     * go to the rejection handler. This pool is not put in schedulerMap, so its rejections skip
     * the report branch.
     */
    private static final ThreadPoolExecutor offlineTTS = new ThreadPoolExecutor(1, 1, 30L,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(16),
            new MThreadFactory(TTS_POOL, 5),
            new LogRejectedExecutionHandler(TTS_POOL));
    private static Scheduler OfflineTTSScheduler = new WRExecutorScheduler(offlineTTS);

    /**
     * ThreadPoolExecutor only adds threads past the core size when the queue is full, so this runs
     * on 3 threads until 256 tasks are queued, then grows to 8, and rejects beyond that; extra
     * threads exit after 30 idle seconds.
     */
    public final static ThreadPoolExecutor background = new ThreadPoolExecutor(3, 8, 30,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(256), new MThreadFactory(
            COMMON_POOL, 3), new LogRejectedExecutionHandler(COMMON_POOL));
    private static Scheduler BackgroundScheduler = new WRExecutorScheduler(background);

    public final static ThreadPoolExecutor network = new ThreadPoolExecutor(3, 8, 30,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(256), new MThreadFactory(
            NETWORK_POOL, 3), new LogRejectedExecutionHandler(NETWORK_POOL));
    private static Scheduler networkScheduler = new WRExecutorScheduler(network);

    /**
     * Two fixed threads; a rejection from this pool also runs the preload branch in the handler.
     */
    private final static ThreadPoolExecutor preload = new ThreadPoolExecutor(2, 2, 30,
            TimeUnit.SECONDS, new GapQueue<Runnable>(1024, 500), new MThreadFactory(
            PRELOAD_POOL, 1), new LogRejectedExecutionHandler(PRELOAD_POOL));
    private static Scheduler PreloadScheduler = new WRExecutorScheduler(preload);

    private final static ThreadPoolExecutor image = new ThreadPoolExecutor(4, 8, 30,
            TimeUnit.SECONDS, new BlockingLIFOQueue<Runnable>(256), new MThreadFactory(
            IMAGE_POOL, 2), new LogRejectedExecutionHandler(IMAGE_POOL));
    private static Scheduler ImageScheduler = new WRExecutorScheduler(image);

    private static ThreadPoolExecutor typesetting = new ThreadPoolExecutor(1, 1, 30,
            TimeUnit.SECONDS, new BlockingLIFOQueue<Runnable>(1024), new MThreadFactory(
            TYPESETTING_POOL, 4), new LogRejectedExecutionHandler(TYPESETTING_POOL));
    private static Scheduler TypesettingScheduler = new WRExecutorScheduler(typesetting);

    private static ThreadPoolExecutor osslog = new ThreadPoolExecutor(1, 1, 5,
            TimeUnit.SECONDS, new BlockingLIFOQueue<Runnable>(1024),
            new MThreadFactory(OSSLOG_POOL, 1),
            new LogRejectedExecutionHandler(OSSLOG_POOL));
    private static Scheduler OssLogScheduler = new WRExecutorScheduler(osslog);

    /**
     * Same growth rule as the background pool: a second thread starts only after 512 tasks are
     * queued, and it exits after 5 idle seconds.
     */
    private static ThreadPoolExecutor lowPriority = new ThreadPoolExecutor(1,2,
            5, TimeUnit.SECONDS, new BlockingLIFOQueue<Runnable>(512),
            new MThreadFactory(LOW_PRIORITY_POOL, 1),
            new LogRejectedExecutionHandler(LOW_PRIORITY_POOL));
    private static Scheduler LowPriorityScheduler = new WRExecutorScheduler(lowPriority);

    static {
        // Must stay below the static fields, since static initializers run in textual order and an
        // earlier put would pass null, which ConcurrentHashMap rejects with an exception.
        schedulerMap.put(COMMON_POOL, BackgroundScheduler);
        schedulerMap.put(NETWORK_POOL, networkScheduler);
        schedulerMap.put(PRELOAD_POOL, PreloadScheduler);
        schedulerMap.put(IMAGE_POOL, ImageScheduler);
        schedulerMap.put(TYPESETTING_POOL, TypesettingScheduler);
        schedulerMap.put(OSSLOG_POOL, OssLogScheduler);
        schedulerMap.put(LOW_PRIORITY_POOL, LowPriorityScheduler);
    }

    private WRSchedulers() {
    }

    /**
     * Shared by every pool, one instance each; it neither runs nor throws for the rejected task,
     * so the task is dropped and the submitting call returns normally.
     */
    private static class LogRejectedExecutionHandler implements RejectedExecutionHandler {
        private String name;
        /**
         * Set on the first rejection and never cleared, so each pool reports at most once per
         * process.
         */
        private boolean report;

        public LogRejectedExecutionHandler(String name) {
            this.name = name;
        }

        /**
         * Synchronized so two concurrent rejections from one pool cannot both see report as false
         * and send duplicate reports.
         */
        @Override
        public synchronized void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPool) {
            // Every rejected preload task calls foreverStopPreload and logs an overflow count of
            // 1, unlike the one-time report below.
            if (name.equals(WRSchedulers.PRELOAD_POOL)) {
                PreloadManager.getInstance().foreverStopPreload();
                OsslogCollect.logPreload(OsslogDefine.Preload.PreloadPool_Overflow, 1L);
            }

            // Null for the TTS pool, so the instanceof check skips reporting there.
            Scheduler scheduler = schedulerMap.get(name);
            if (scheduler instanceof WRExecutorScheduler) {
                if (!report) {
                    report = true;
                    WRLog.log(Log.DEBUG, TAG, "rejectedExecution pool name:" + name + "," +
                            threadPool.toString() + " info:" + ((WRExecutorScheduler) scheduler)
                            .getWorkerInfo());
                    OsslogCollect.logReport(OsslogDefine.LogicError.Thread_Pool_Not_Enough);
                    WRCrashReport.reportToRDM(((WRExecutorScheduler) scheduler).getWorkerInfo());
                }
            }
        }
    }

    public static Scheduler offlineTTS() {
        return OfflineTTSScheduler;
    }

    public static Scheduler background() {
        return BackgroundScheduler;
    }

    public static Scheduler retrofit() {
        return networkScheduler;
    }

    public static Scheduler preload() {
        return PreloadScheduler;
    }

    public static Scheduler image() {
        return ImageScheduler;
    }

    public static Scheduler typesetting() {
        return TypesettingScheduler;
    }

    public static Scheduler osslog() {
        return OssLogScheduler;
    }

    public static Scheduler lowPriority() {
        return LowPriorityScheduler;
    }

    /**
     * Fire-and-forget: fromCallable runs the runnable on the background pool when subscribed,
     * onErrorResumeNext turns any exception into an empty completion so failures vanish without
     * logging, and a null runnable does nothing.
     */
    public static void back(final Runnable runnable) {
        Observable.fromCallable(new Callable<Void>() {
            @Override
            public final Void call() {
                if (runnable != null) {
                    runnable.run();
                }
                return null;
            }
        }).onErrorResumeNext(Observable.<Void>empty())
                .subscribeOn(background()).subscribe();
    }

    public static Scheduler context(LifeDetection lifeDetection) {
        return ContextScheduler.of(lifeDetection);
    }

    /**
     * Compares against the main looper's thread, not the current looper, so a background thread
     * with its own looper still returns false.
     */
    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }
}
