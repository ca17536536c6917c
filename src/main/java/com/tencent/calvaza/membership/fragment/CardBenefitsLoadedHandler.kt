/*
 * Replaces the fragment's cached card benefits with a freshly loaded list, logging an error when
 * the list is empty.
 */
package com.tencent.calvaza.membership.fragment

import android.util.Log
import com.tencent.calvaza.model.domain.CardBenefit
import com.tencent.calvaza.util.WRLog

internal class CardBenefitsLoadedHandler(private val fragment: MemberCardFragment): (List<CardBenefit>) -> Unit {
    override fun invoke(cardBenefits: List<CardBenefit>) {
        // Clearing first means an empty result also wipes the old benefits, which then keeps
        // ShowCardBenefitsAction from opening its sheet.
        fragment.mCardBenefits.clear()
        fragment.mCardBenefits.addAll(cardBenefits)
        if (cardBenefits.isEmpty()) {
            WRLog.log(Log.ERROR, MemberCardFragment.TAG, "loadCardBenefitsInfo(): empty result")
        }
    }
}
