// Stand-in for the moai framework's OperatorNonNull (the maker's, not served): written from the project's callers.
package moai.rx;

import rx.Observable;
import rx.Subscriber;

/**
 * Passes on the non-null items only (e.g. a cache read that found nothing emits null and is
 * dropped here).
 */
public class OperatorNonNull<T> implements Observable.Operator<T, T> {

    @Override
    public Subscriber<? super T> call(final Subscriber<? super T> child) {
        Subscriber<T> parent = new Subscriber<T>(child) {
            @Override
            public void onCompleted() {
                child.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                child.onError(e);
            }

            @Override
            public void onNext(T t) {
                if (t != null) {
                    child.onNext(t);
                } else {
                    request(1);
                }
            }
        };
        child.add(parent);
        return parent;
    }
}
