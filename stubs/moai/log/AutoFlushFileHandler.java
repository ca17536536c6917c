// Stand-in for the moai framework's AutoFlushFileHandler (the maker's, not served): written from the project's callers.
package moai.log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Passes records to its child and flushes the child when the strategy says so: after a number of
 * records, or when records have waited long enough (a timer checks every second).
 */
public class AutoFlushFileHandler extends Handler {

    public interface Strategy {
        /** Whether to flush now, given the records since the last flush and the time since it. */
        boolean shouldFlush(int pendingCount, long millisSinceLastFlush);
    }

    /** Flush after {@code count} records (100 by default) or after three seconds with any pending. */
    public static class DefaultStrategy implements Strategy {
        private final int mCount;

        public DefaultStrategy() {
            this(100);
        }

        public DefaultStrategy(int count) {
            mCount = count;
        }

        @Override
        public boolean shouldFlush(int pendingCount, long millisSinceLastFlush) {
            return pendingCount >= mCount || (pendingCount > 0 && millisSinceLastFlush >= 3000);
        }
    }

    private static final Timer TIMER = new Timer("moai-log-flush", true);

    private final Handler mChild;
    private final Strategy mStrategy;
    private int mPending;
    private long mLastFlush = System.currentTimeMillis();

    public AutoFlushFileHandler(Handler child, Strategy strategy) {
        mChild = child;
        mStrategy = strategy;
        TIMER.schedule(new TimerTask() {
            @Override
            public void run() {
                check();
            }
        }, 1000, 1000);
    }

    @Override
    public void publish(Record record) {
        mChild.publish(record);
        synchronized (this) {
            mPending++;
        }
        check();
    }

    private void check() {
        boolean now;
        synchronized (this) {
            now = mStrategy.shouldFlush(mPending, System.currentTimeMillis() - mLastFlush);
        }
        if (now) {
            flush();
        }
    }

    @Override
    public void flush() {
        synchronized (this) {
            mPending = 0;
            mLastFlush = System.currentTimeMillis();
        }
        mChild.flush();
    }

    @Override
    public Handler getChild() {
        return mChild;
    }
}
