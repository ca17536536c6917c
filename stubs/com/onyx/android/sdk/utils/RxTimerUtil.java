// Stand-in for the Onyx e-ink device SDK (not served; a device): written from the project's callers.
package com.onyx.android.sdk.utils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

/** One-shot timers on RxJava. */
public final class RxTimerUtil {
    private RxTimerUtil() {
    }

    public abstract static class TimerObserver extends Subscriber<Long> {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
        }
    }

    public static Subscription timer(long delayMs, TimerObserver observer) {
        return Observable.timer(delayMs, TimeUnit.MILLISECONDS).subscribe(observer);
    }
}
