/*
 * Error callback for the card list load, written as a Kotlin function type; it only logs the
 * throwable.
 */
package com.tencent.calvaza.membership.fragment

import android.util.Log

import com.tencent.calvaza.util.WRLog

internal object SyncMemberCardBuyInfosErrorAction : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        WRLog.log(Log.ERROR, MemberCardFragment.TAG, "Error memberCardFronWeb(): $throwable")
    }
}
