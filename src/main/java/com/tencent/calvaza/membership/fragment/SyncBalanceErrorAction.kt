/*
 * Error callback for the balance sync: it only logs the throwable at error level under the
 * fragment's tag and shows nothing to the user.
 */
package com.tencent.calvaza.membership.fragment

import android.util.Log

import com.tencent.calvaza.util.WRLog

import rx.functions.Action1

internal object SyncBalanceErrorAction : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        WRLog.log(Log.ERROR, MemberCardFragment.TAG, "Error syncBalance: $throwable")
    }
}
