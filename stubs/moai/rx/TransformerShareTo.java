// Stand-in for the moai framework's TransformerShareTo (the maker's, not served): written from the project's callers.
package moai.rx;

import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.functions.Action0;

/**
 * Shares one running source among all subscribers that compose with the same key: the first
 * composer's source is published (share()) and kept under the key until it terminates or its last
 * subscriber leaves; later composers with the same key get that running stream instead of starting
 * their own. When it ends, {@link #invalidateKey(Object)} drops the key (subclasses delay or
 * throttle that), so the next call starts afresh.
 * <p>
 * The stream is kept under the tag and the key joined ("tag" + "_" + key), or the key alone;
 * {@link #invalidateKey(Object)} takes the key as the caller gave it and joins it the same way.
 */
public class TransformerShareTo<T> implements Observable.Transformer<T, T> {

    private static final ConcurrentHashMap<Object, Observable<?>> SHARED = new ConcurrentHashMap<>();

    private final String mTag;
    private final Object mKey;

    public TransformerShareTo(Object key) {
        mTag = null;
        mKey = key;
    }

    public TransformerShareTo(String tag, Object key) {
        mTag = tag == null ? "" : tag;
        mKey = key;
    }

    /** The key this transformer shares under, as the caller gave it. */
    public Object getKey() {
        return mKey;
    }

    /** The map key of {@code key}: joined with the tag when there is one. */
    private Object storedKey(Object key) {
        return mTag == null ? key : mTag + "_" + key;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Observable<T> call(Observable<T> source) {
        final Object key = mKey;
        final Object stored = storedKey(key);
        Observable<T> existing = (Observable<T>) SHARED.get(stored);
        if (existing != null) {
            return existing;
        }
        final Observable<T>[] holder = new Observable[1];
        Action0 release = new Action0() {
            @Override
            public void call() {
                if (holder[0] != null && SHARED.get(stored) == holder[0]) {
                    invalidateKey(key);
                }
            }
        };
        Observable<T> shared = source
                .doOnTerminate(release)
                .doOnUnsubscribe(release)
                .share();
        holder[0] = shared;
        Observable<T> prior = (Observable<T>) SHARED.putIfAbsent(stored, shared);
        return prior != null ? prior : shared;
    }

    /** Drops the shared stream kept under {@code key} (with this tag); the next composer starts a new one. */
    public void invalidateKey(Object key) {
        SHARED.remove(storedKey(key));
    }
}
