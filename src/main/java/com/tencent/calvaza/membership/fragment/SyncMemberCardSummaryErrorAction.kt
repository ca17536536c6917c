/*
 * Error callback for the summary sync: it logs the throwable at error level, using a literal tag
 * string rather than MemberCardFragment.TAG.
 */
package com.tencent.calvaza.membership.fragment

import android.util.Log

import com.tencent.calvaza.util.WRLog

import rx.functions.Action1

internal object SyncMemberCardSummaryErrorAction : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        WRLog.log(Log.ERROR, "MemberCardFragment", "Error syncMemberCardSummary(): $throwable")
    }
}
