package com.tencent.calvaza

import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import rx.Observable

/**
 * Moves work onto the background scheduler. [where] says which call it is (it is logged when the
 * work fails), so a failure in the background can be traced to its caller.
 */
object BackgroundScheduler {
    private const val TAG = "BackgroundScheduler"

    @JvmStatic
    fun <T> subscribeOnBackground(observable: Observable<T>, where: String): Observable<T> =
        observable
            .subscribeOn(WRSchedulers.background())
            .doOnError { WRLog.log(5, TAG, "background work failed at: $where", it) }
}
