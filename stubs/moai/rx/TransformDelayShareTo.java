// Stand-in for the moai framework's TransformDelayShareTo (the maker's, not served): written from the project's callers.
package moai.rx;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * A {@link TransformerShareTo} whose key stays shared for a while after the stream ends: calls
 * made within {@link #DELAY_MILLIS} of a finished request get its (replayed) result instead of a
 * new request. Used for write operations that callers fire repeatedly (add review, sync list ...).
 */
public class TransformDelayShareTo<T> extends TransformerShareTo<T> {

    public static final long DELAY_MILLIS = 500;

    public TransformDelayShareTo(Object key) {
        super(key);
    }

    public TransformDelayShareTo(String tag, Object key) {
        super(tag, key);
    }

    @Override
    public void invalidateKey(final Object key) {
        Schedulers.computation().createWorker().schedule(new Action0() {
            @Override
            public void call() {
                TransformDelayShareTo.super.invalidateKey(key);
            }
        }, DELAY_MILLIS, TimeUnit.MILLISECONDS);
    }

    @Override
    public Observable<T> call(Observable<T> source) {
        // replay the last value so a late composer within the delay still sees the answer
        return super.call(source.replay(1).autoConnect());
    }
}
