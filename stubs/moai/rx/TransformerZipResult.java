// Stand-in for the moai framework's TransformerZipResult (the maker's, not served): written from the project's callers.
package moai.rx;

import rx.Observable;
import rx.functions.Func1;

/**
 * Flattens the result of a zip whose combiner returns an Observable: each emitted inner
 * Observable is subscribed and its items passed on, in order.
 */
public class TransformerZipResult<T> implements Observable.Transformer<Observable<T>, T> {

    @Override
    public Observable<T> call(Observable<Observable<T>> source) {
        return source.concatMap(new Func1<Observable<T>, Observable<? extends T>>() {
            @Override
            public Observable<? extends T> call(Observable<T> inner) {
                return inner == null ? Observable.<T>empty() : inner;
            }
        });
    }
}
