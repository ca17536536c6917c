package com.tencent.calvaza.user.follow

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.util.Toasts
import rx.Observable
import rx.functions.Func1

/**
 * Every error becomes an empty Observable, so callers just complete; only code -2051 also shows a
 * toast.
 */
class OverMaxFollowError : Func1<Throwable, Observable<BooleanResult>> {
    override fun call(throwable: Throwable): Observable<BooleanResult> {
        if (Networks.getErrorCode(throwable) == -2051) {
            Toasts.s("无法关注该用户，你已经达到关注人数上限")
        }

        return Observable.empty()
    }
}
