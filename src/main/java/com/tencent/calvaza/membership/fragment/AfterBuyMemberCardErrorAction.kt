/*
 * Error callback for the card summary refresh that runs after a purchase: it clears the loading
 * mask and logs the throwable at error level.
 */
package com.tencent.calvaza.membership.fragment

import android.util.Log

import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog

import rx.functions.Action1

internal class AfterBuyMemberCardErrorAction(private val fragment: MemberCardFragment) : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        fragment.toggleLoadingMask(false, 0)
        // The toast depends on the network state: one message while the device is connected, and a
        // timeout message when it is not.
        if (Networks.isNetworkConnected(WRApplicationContext.sharedInstance())) {
            Toasts.l("信息刷新失败,会员卡稍后到账!")
        } else {
            Toasts.l("网络连接超时,请稍后重试!")
        }
        WRLog.log(Log.ERROR, MemberCardFragment.TAG, "Error syncMemberCardSummaryAfterBuyMemberShipCard: $throwable")
    }
}
