/*
 * Base for storage cleaners: clean wraps doClean in an Observable that runs it again on each
 * subscription and then emits true, while an exception goes to onError.
 */
package com.tencent.calvaza.util.storage;

import java.util.concurrent.Callable;

import rx.Observable;

abstract class Cleaner {
    protected abstract void doClean();

    public final Observable<Boolean> clean() {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                doClean();
                return true;
            }
        });
    }
}
