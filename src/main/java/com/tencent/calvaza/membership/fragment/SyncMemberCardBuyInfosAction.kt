/*
 * Callback for the card list load, written as a Kotlin function. It replaces the contents of
 * mMemberCards and renders the new list.
 */
package com.tencent.calvaza.membership.fragment

internal class SyncMemberCardBuyInfosAction(private val fragment: MemberCardFragment) : ((List<MemberShipCard>) -> Unit) {
    override fun invoke(memberShipCards: List<MemberShipCard>) {
        fragment.mMemberCards.clear()
        fragment.mMemberCards.addAll(memberShipCards)
        fragment.renderBuyOptions(memberShipCards)
        // needAutoExpand is cleared before the expand, so the buy options open automatically only
        // once per flag setting.
        if (fragment.needAutoExpand) {
            fragment.needAutoExpand = false
            fragment.expandBuyOptionsView()
        }
    }
}
