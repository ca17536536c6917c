/*
 * Paces a list out to a callback. doResend emits item i at i*500 ms on RxJava's interval
 * scheduler, e.g. three items at 0, 500 and 1000 ms, and logs any error under listName.
 */
package com.tencent.calvaza.offlineresend.action

import com.tencent.calvaza.easylog.ELog
import rx.Observable
import java.util.concurrent.TimeUnit

interface ResendOfflineAction {

    fun <T> doResend(listName: String, list: List<T>, onNext: (T) -> Unit) {
        if (list.isEmpty()) {
            return
        }

        Observable.interval(0, 500, TimeUnit.MILLISECONDS)
                .take(list.size)
                .onBackpressureDrop()
                .map { list.get(it.toInt()) }
                .subscribe(
                        { onNext(it) },
                        { ELog.e("ResendOfflineAction", "Resend offline $listName failed", it) }
                )
    }
}
