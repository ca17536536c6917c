/*
 * Handles errors from follow requests: if the throwable's error code is -2051, it shows a short
 * toast. For every error it returns an empty Observable, so the stream completes without a value
 * or onError.
 */
package com.tencent.calvaza.followservice.model

import com.tencent.calvaza.followservice.domain.FollowResult
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.toastutil.Toasts

import rx.Observable
import rx.functions.Func1

class OverMaxFollowError : Func1<Throwable, Observable<FollowResult>> {

    override fun call(throwable: Throwable): Observable<FollowResult> {
        if (Networks.getErrorCode(throwable) == -2051) {
            Toasts.s("无法关注该用户，你已经达到关注人数上限")
        }
        return Observable.empty()
    }
}
