// Stand-in for the moai framework's BlockingLIFOQueue (the maker's, not served): written from the project's callers.
package moai.concurrent;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * A bounded blocking queue that hands out the newest element first (a pool fed by it runs the
 * latest task first). When full, offering drops the oldest element to make room.
 */
public class BlockingLIFOQueue<E> extends LinkedBlockingDeque<E> {
    public BlockingLIFOQueue(int capacity) {
        super(capacity);
    }

    @Override
    public boolean offer(E e) {
        while (!offerFirst(e)) {
            if (pollLast() == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean add(E e) {
        return offer(e);
    }

    @Override
    public void put(E e) throws InterruptedException {
        putFirst(e);
    }
}
