/*
 * Rx transformer that brackets a stream with performance logging for one item: it logs a begin on
 * each subscription and an end on normal completion.
 */
package com.tencent.calvaza.util.log.osslog;

import rx.Observable;
import rx.functions.Action0;

public class TransformerPerf<T> implements Observable.Transformer<T, T> {
    private OsslogDefine.Perf perfItem;

    public TransformerPerf(OsslogDefine.Perf perfItem) {
        this.perfItem = perfItem;
    }

    public Observable<T> call(Observable<T> tObservable) {
        return tObservable.doOnSubscribe(new Action0() {
            public void call() {
                OsslogCollect.logPreformanceBegin(TransformerPerf.this.perfItem);
            }
        }).doOnCompleted(new Action0() {
            public void call() {
                OsslogCollect.logPreformanceEnd(TransformerPerf.this.perfItem);
            }
        });
    }
}
