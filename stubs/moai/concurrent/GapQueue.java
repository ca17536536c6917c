// Stand-in for the moai framework's GapQueue (the maker's, not served): written from the project's callers.
package moai.concurrent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A bounded FIFO queue that spaces out what it hands on: an element is taken no sooner than gap
 * milliseconds after the previous one (so a pool fed by it starts its tasks at least that far
 * apart).
 */
public class GapQueue<E> extends LinkedBlockingQueue<E> {
    private final long mGapMillis;
    private long mLastTake;

    public GapQueue(int capacity, long gapMillis) {
        super(capacity);
        mGapMillis = gapMillis;
    }

    private synchronized void waitGap() throws InterruptedException {
        long wait = mLastTake + mGapMillis - System.currentTimeMillis();
        if (wait > 0) {
            Thread.sleep(wait);
        }
        mLastTake = System.currentTimeMillis();
    }

    @Override
    public E take() throws InterruptedException {
        E e = super.take();
        waitGap();
        return e;
    }

    @Override
    public E poll(long timeout, TimeUnit unit) throws InterruptedException {
        E e = super.poll(timeout, unit);
        if (e != null) {
            waitGap();
        }
        return e;
    }
}
