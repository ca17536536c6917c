// Stand-in for the moai framework's MThreadFactory (the maker's, not served): written from the project's callers.
package moai.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Names its threads "name-N", makes them daemons and gives them the priority. */
public class MThreadFactory implements ThreadFactory {
    private final String mName;
    private final int mPriority;
    private final AtomicInteger mCount = new AtomicInteger();

    public MThreadFactory(String name, int priority) {
        mName = name;
        mPriority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority));
    }

    public MThreadFactory(String name) {
        this(name, Thread.NORM_PRIORITY);
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, mName + "-" + mCount.incrementAndGet());
        t.setDaemon(true);
        t.setPriority(mPriority);
        return t;
    }
}
