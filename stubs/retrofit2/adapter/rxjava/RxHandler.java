// Stand-in for the app's Retrofit fork's RxHandler (the fork is not served): given a call's error, answers an
// Observable; when it emits, the call is retried, when it fails, the call fails with that error.
package retrofit2.adapter.rxjava;

import rx.Observable;

public interface RxHandler {
    Observable<?> onRetry(Throwable error);
}
