/*
 * Tracks objects through weak references registered with one queue. watch adds a keyed reference
 * to a concurrent set and posts a check ten seconds later on the given handler. When the collector
 * clears a referent, its reference lands in the queue, and draining the queue removes it from the
 * set, so what stays in the set is still reachable. With leak finding on, a check that still finds
 * the reference after a forced GC reports it at a raised level and retries every ten seconds until
 * HIGH. With leak finding off, the check only drains the queue.
 */
package com.tencent.calvaza.util.monitor.memory;

import android.os.Handler;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

/**
 * Low version of {LeakCanary}
 */
public class RefMonitor {
    private static final String TAG = "RefMonitor";

    private  final Set<KeyedWeakReference> retainedRefs;
    private final ReferenceQueue<Object> queue;
    private final Handler handler;
    private final LeakCallback leakCallback;
    private final boolean findLeak;
    /**
     * Key suffix to the millisecond on a 12-hour clock. Two watches of the same name in the same
     * millisecond get equal keys, and the set keeps only the first.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss:SSS");

    private final static long ENSURE_GONE_DELAY = TimeUnit.SECONDS.toMillis(10);

    public enum LeakLevel {
        NONE, LOW, MIDDLE, HIGH;

        /**
         * Steps NONE to LOW to MIDDLE to HIGH; HIGH stays HIGH.
         */
        public LeakLevel nextLevel() {
            LeakLevel[] values = LeakLevel.values();

            for (int i = 0; i < values.length; ++i) {
                if (values[i] == this) {
                    if (i == values.length - 1) {
                        return LeakLevel.HIGH;
                    }

                    return values[i + 1];
                }
            }

            return LeakLevel.HIGH;
        }
    }

    public interface LeakCallback {
        public void leak(KeyedWeakReference reference, LeakLevel level);
    }

    RefMonitor(Handler handlerT, LeakCallback callback, boolean justFind) {
        handler = handlerT;
        leakCallback = callback;
        findLeak = justFind;
        retainedRefs = new CopyOnWriteArraySet<KeyedWeakReference>();
        queue = new ReferenceQueue<Object>();
    }

    /**
     * The pause gives the collector time to enqueue cleared references before the queue is
     * drained; an interrupt becomes an AssertionError.
     */
    private void enqueueReferences() {
        // Hopefully running GC clears weak refs and enqueue them.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError();
        }
    }

    /**
     * will really gc and try to make sure reference released
     */
    private boolean ensureGone(final KeyedWeakReference reference, final LeakLevel level) {
        // A quick check without GC comes first, and a GC is forced only if the reference is still
        // in the set. Trace: watched at t, still held at t+10 s reports LOW, at t+20 s MIDDLE and
        // at t+30 s HIGH, after which no further check is posted. The result is true on every
        // path.
        removeWeaklyReachableReferences();
        if (gone(reference)) {
            return true;
        }

        runGc();
        removeWeaklyReachableReferences();

        if (!gone(reference)) {
            LeakLevel nextLevel = level.nextLevel();
            leakCallback.leak(reference, nextLevel);

            if (nextLevel != LeakLevel.HIGH) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ensureGone(reference, nextLevel);
                    }
                }, ENSURE_GONE_DELAY);
            }
        }
        return true;
    }

    private boolean gone(KeyedWeakReference reference) {
        return !retainedRefs.contains(reference);
    }

    /**
     * Removes each queued reference from the set; equality is by key, so the matching entry is the
     * one removed.
     */
    private void removeWeaklyReachableReferences() {
        KeyedWeakReference ref;
        while ((ref = (KeyedWeakReference) queue.poll()) != null) {
            retainedRefs.remove(ref);
        }
    }

    /**
     * Blocks the calling thread for about 500 ms.
     */
    private void runGc() {
        Runtime.getRuntime().gc();
        enqueueReferences();
        System.runFinalization();
    }

    /**
     * Forces a GC first, then appends each live key followed by "#", for example
     * "MainFragment10:15:30:123#".
     */
    public StringBuilder dumpRetained(StringBuilder msg) {
        runGc();
        removeWeaklyReachableReferences();

        for (KeyedWeakReference ref : retainedRefs) {
            Object ref1 = ref.get();
            if (null != ref1) {
                msg.append(ref.key).append("#");
            }
        }

        return msg;
    }

    /**
     * Drains the queue but does not force a GC, so objects not yet collected still count.
     */
    public int retainedCount() {
        removeWeaklyReachableReferences();
        return retainedRefs.size();
    }

    /**
     * The reference joins the set on the caller's thread before its check is posted; the check
     * itself runs on the handler's thread.
     */
    public final void watch(Object watchedReference, String referenceName) {
        String key = referenceName + format.format(new Date());
        final KeyedWeakReference reference = new KeyedWeakReference(watchedReference, key, referenceName, queue);
        retainedRefs.add(reference);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(findLeak) {
                    ensureGone(reference, LeakLevel.NONE);
                } else {
                    removeWeaklyReachableReferences();
                }
            }
        }, ENSURE_GONE_DELAY);
    }

    /**
     * Equality and hash use the key alone, so two references are the same set entry whenever their
     * keys match, whatever their referents.
     */
    static final class KeyedWeakReference extends WeakReference<Object> {
        public final String key;
        public final String name;

        KeyedWeakReference(Object referent, String key, String name,
                           ReferenceQueue<Object> referenceQueue) {
            super(referent, referenceQueue);
            this.key = key;
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof KeyedWeakReference)) {
                return false;
            }
            KeyedWeakReference ref = (KeyedWeakReference) o;
            return this.key.equals(ref.key);
        }

        @Override public int hashCode() {
            return key.hashCode();
        }
    }
}
