/*
 * Rx transformer that reports a key function's outcome: every emitted item logs a success for the
 * key, and an error logs a failure together with the throwable.
 */
package com.tencent.calvaza.util.log.osslog;

import rx.Observable;
import rx.functions.Action1;

public class TransformerKeyFunc<T> implements Observable.Transformer<T, T> {
    final OsslogDefine.KeyFunc key;

    public TransformerKeyFunc(OsslogDefine.KeyFunc key) {
        this.key = key;
    }

    public Observable<T> call(Observable<T> tObservable) {
        // Success is logged once per item, so several items log several successes, and a stream
        // that completes with no items logs nothing.
        return tObservable.doOnNext(new Action1<T>() {
            public void call(T t) {
                OsslogCollect.logKeyFuncSucc(TransformerKeyFunc.this.key);
            }
        }).doOnError(new Action1<Throwable>() {
            public void call(Throwable e) {
                OsslogCollect.logKeyFuncFail(TransformerKeyFunc.this.key, e);
            }
        });
    }
}
