package com.tencent.calvaza.user.follow

import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.util.Toasts
import rx.Observable
import rx.functions.Func1

/**
 * Every error becomes an empty Observable, so callers just complete; only code -2051 also shows a
 * toast. The type parameter is the element type of the stream it ends (BooleanResult, FollowResult).
 */
class OverMaxFollowError<T> : Func1<Throwable, Observable<T>> {
    override fun call(throwable: Throwable): Observable<T> {
        if (Networks.getErrorCode(throwable) == -2051) {
            Toasts.s("无法关注该用户，你已经达到关注人数上限")
        }

        return Observable.empty()
    }
}
