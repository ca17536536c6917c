/*
 * After the card summary sync, renders member info from the summary and recharge hints held by
 * AccountManager, not from the emitted MemberCardInfo. It then starts loading the card benefits.
 */
package com.tencent.calvaza.membership.fragment

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.membership.model.MemberCardInfo

import rx.functions.Action1

internal class SyncMemberCardSummaryAction(private val fragment: MemberCardFragment) : Action1<MemberCardInfo> {
    override fun call(memberCardInfo: MemberCardInfo) {
        val cardSummary = AccountManager.getInstance().getMemberCardSummary()
        val hints = AccountManager.getInstance().getHintsForRecharge()
        fragment.renderMemberInfo(cardSummary, hints)
        fragment.loadCardBenefitsInfo()
    }
}
