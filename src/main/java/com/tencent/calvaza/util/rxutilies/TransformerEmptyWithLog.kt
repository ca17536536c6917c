package com.tencent.calvaza.util.rxutilies

import android.util.Log
import com.tencent.calvaza.util.WRLog
import rx.Observable

/**
 * Logs an error of the stream and ends it quietly instead (completes with no more items), so a
 * failed part of a batch does not reach the subscriber as an error.
 */
class TransformerEmptyWithLog<T> @JvmOverloads constructor(private val tag: String = TAG) : Observable.Transformer<T, T> {
    override fun call(observable: Observable<T>): Observable<T> {
        return observable.onErrorResumeNext { throwable ->
            WRLog.log(Log.ERROR, tag, "error ignored", throwable)
            Observable.empty()
        }
    }

    companion object {
        private const val TAG = "TransformerEmptyWithLog"
    }
}
