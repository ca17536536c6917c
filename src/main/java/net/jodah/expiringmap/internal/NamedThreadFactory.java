/*
 * Creates daemon threads named by formatting nameFormat with a counter that starts at 1, so the
 * format "worker-%d" yields "worker-1", "worker-2" and so on.
 */
package net.jodah.expiringmap.internal;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger counter = new AtomicInteger(1);
    private final String nameFormat;

    public NamedThreadFactory(String nameFormat) {
        this.nameFormat = nameFormat;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread =
                new Thread(r, String.format(nameFormat, counter.getAndIncrement()));
        // Daemon threads do not keep the JVM running once all other threads end.
        thread.setDaemon(true);
        return thread;
    }
}
