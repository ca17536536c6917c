/*
 * Opens the card benefits sheet with the cached benefits, the member card summary and the
 * account's recharge hints. Nothing happens when the summary is null or no benefits are cached.
 */
package com.tencent.calvaza.membership.fragment

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.membership.view.MemberShipCardBenefitFragment
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

internal class ShowCardBenefitsAction(private val fragment: MemberCardFragment) : () -> Unit {
    override fun invoke() {
        val cardSummary = fragment.mMemberCardSummary
        val recharge = AccountManager.getInstance().hintsForRecharge
        if (cardSummary != null) {
            if (fragment.mCardBenefits.isNotEmpty()) {
                OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_History_Card_Exp)
                // The empty subscribe() starts the sheet's stream on the fragment's scheduler and
                // drops whatever it emits.
                MemberShipCardBenefitFragment(fragment.mCardBenefits, cardSummary, recharge)
                    .show(fragment.baseFragmentActivity)
                    .observeOn(WRSchedulers.context(fragment))
                    .subscribe()
            }
        }
    }

}
