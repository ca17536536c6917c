// Stand-in for the patch SDK's RFixThreadPool (the maker's hot-patch SDK, not served): one background
// thread for the SDK's work.
package com.tencent.rfix.loader.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RFixThreadPool {
    private static final RFixThreadPool INSTANCE = new RFixThreadPool();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "rfix-pool");
        thread.setDaemon(true);
        return thread;
    });

    private RFixThreadPool() {
    }

    public static RFixThreadPool getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
