// Stand-in for the maker's image loader cache DiskCacheWriteLocker (com.tencent.moai.diamond, not served): written from the project's callers.
package com.tencent.moai.diamond.util.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/** One lock per key, so two writers of the same key take turns; unused locks are dropped. */
public class DiskCacheWriteLocker {

    private static final class WriteLock {
        final ReentrantLock lock = new ReentrantLock();
        int interested;
    }

    private final Map<Object, WriteLock> locks = new HashMap<>();

    public void acquire(Key key) {
        acquireLock(key);
    }

    /** Same lock for a key already turned into its safe string form. */
    public void acquire(String key) {
        acquireLock(key);
    }

    private void acquireLock(Object key) {
        WriteLock w;
        synchronized (this) {
            w = locks.get(key);
            if (w == null) {
                w = new WriteLock();
                locks.put(key, w);
            }
            w.interested++;
        }
        w.lock.lock();
    }

    public void release(Key key) {
        releaseLock(key);
    }

    public void release(String key) {
        releaseLock(key);
    }

    private void releaseLock(Object key) {
        WriteLock w;
        synchronized (this) {
            w = locks.get(key);
            if (w == null) {
                throw new IllegalStateException("release without acquire for " + key);
            }
            if (--w.interested == 0) {
                locks.remove(key);
            }
        }
        w.lock.unlock();
    }
}
