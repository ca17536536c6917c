// Stand-in for the maker's downloader library DownloadManager (com.tencent.moai.downloader, not served): written from the project's callers.
package com.tencent.moai.downloader;

import android.content.Context;
import android.util.Log;

import com.tencent.moai.downloader.delegate.LogDelegate;
import com.tencent.moai.downloader.model.DownloadTask;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs download tasks on a small pool, higher priority first (FIFO within a priority), keeps the
 * tmp folder and the log delegate.
 */
public final class DownloadManager {

    private static volatile DownloadManager sInstance;

    private final Context context;
    private volatile String defaultTmpFileDir;
    private volatile LogDelegate logDelegate;
    private final ThreadPoolExecutor executor;
    private final AtomicLong sequence = new AtomicLong();

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.defaultTmpFileDir = GlobalConfig.DEFAULT_TMP_FILE_DIR;
        final AtomicInteger n = new AtomicInteger();
        int threads = Math.max(1, GlobalConfig.MAX_RUNNING_TASKS);
        executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "moai-downloader-" + n.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        executor.allowCoreThreadTimeOut(true);
    }

    public static synchronized DownloadManager createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadManager(context);
        }
        return sInstance;
    }

    public static DownloadManager shareInstance() {
        DownloadManager m = sInstance;
        if (m == null) {
            throw new IllegalStateException("DownloadManager.createInstance was not called");
        }
        return m;
    }

    /** The instance, or null before createInstance. */
    public static DownloadManager peekInstance() {
        return sInstance;
    }

    public Context getContext() {
        return context;
    }

    public String getDefaultTmpFileDir() {
        return defaultTmpFileDir;
    }

    public void setDefaultTmpFileDir(String dir) {
        this.defaultTmpFileDir = dir;
    }

    public void setLogDelegate(LogDelegate delegate) {
        this.logDelegate = delegate;
    }

    public static void log(int priority, String tag, String msg) {
        DownloadManager m = sInstance;
        LogDelegate d = m != null ? m.logDelegate : null;
        if (d != null) {
            d.log(priority, tag, msg);
        } else {
            Log.println(priority, tag, msg);
        }
    }

    private final class Job implements Runnable, Comparable<Job> {
        final DownloadTask task;
        final long seq = sequence.incrementAndGet();

        Job(DownloadTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            task.run();
        }

        @Override
        public int compareTo(Job o) {
            if (task.getPriority() != o.task.getPriority()) {
                return Integer.compare(o.task.getPriority(), task.getPriority());
            }
            return Long.compare(seq, o.seq);
        }
    }

    /** Queues the task. */
    public void submit(DownloadTask task) {
        executor.execute(new Job(task));
    }
}
