/*
 * Base cleaner whose clean defers doClean until subscription and then emits true; exceptions
 * surface as onError.
 */
package com.tencent.calvaza.cleaner

import rx.Observable

abstract class Cleaner {
    fun clean(): Observable<Boolean> {
        return Observable.fromCallable {
            doClean()
            true
        }
    }

    protected abstract fun doClean()
}
