/*
 * Success callback after a member card purchase. It reads the card summary and recharge hints held
 * by AccountManager, and may show a toast and send purchase reports for a series card. It then
 * re-renders the member info and buy options and finally clears the loading mask.
 */
package com.tencent.calvaza.membership.fragment

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.membership.model.CouponPacket
import com.tencent.calvaza.pay.util.MemberCardSyncer
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import rx.functions.Action1

internal class AfterBuyMemberCardSummaryAction(private val fragment: MemberCardFragment, private val isOldAutoRenewable: Boolean) : Action1<CouponPacket> {
    override fun call(couponPacket: CouponPacket) {
        val cardSummary = AccountManager.getInstance().getMemberCardSummary()
        val hints = AccountManager.getInstance().getHintsForRecharge()

        // needReportBuySeriesCard is reset in this branch, so the toast and reports run at most
        // once each time the fragment sets the flag.
        if (fragment.needReportBuySeriesCard) {
            if (cardSummary.isMemberCardAutoPay()) {
                Toasts.s(R.string.memberCard_buy_success_series)
            }
            fragment.needReportBuySeriesCard = false
            val currentAutoPay = AccountManager.getInstance().getMemberCardSummary().isMemberCardAutoPay()
            // Reporting happens only when auto-pay was off before the purchase and is on now. For
            // example, with isOldAutoRenewable false and currentAutoPay true, both events are
            // logged and fragment.memberCardOrder is reported as paid.
            if (!isOldAutoRenewable && currentAutoPay) {
                OsslogCollect.logReport(OsslogDefine.MemberShip.MemberCard_Pay_Success_19)
                OsslogCollect.logReport(OsslogDefine.MemberShip.MemberCard_Pay_Success)
                MemberCardSyncer.reportMemberCardPaidOrder(fragment.memberCardOrder)
            }
        }

        // Rendering uses the summary and hints read at the top of call.
        fragment.renderMemberInfo(cardSummary, hints)
        fragment.renderBuyOptions(fragment.mMemberCards)
        fragment.toggleLoadingMask(false, 0)
    }
}
