/*
 * Error callback that discards the throwable, for subscriptions whose failures are ignored.
 */
package com.tencent.calvaza.login.fragment

import rx.functions.Action1

object IgnoreErrorAction : Action1<Throwable> {
    override fun call(e: Throwable?) {
    }

}
