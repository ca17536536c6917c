/*
 * Applies loaded present details. The first message becomes the default message and hint (empty if
 * there are none), the available gift is stored, and the page renders.
 */
package com.tencent.calvaza.gift.fragment

import com.tencent.calvaza.model.domain.PresentDetail

internal class PresentDetailAction(private val fragment: BookBuyGiftFragment) : (PresentDetail) -> Unit {
    override fun invoke(it: PresentDetail) {
        val msg = it.msg
        fragment.mDefaultMsg = msg?.firstOrNull() ?: ""
        fragment.giftMsgEditText?.hint = fragment.mDefaultMsg
        fragment.availableGift = it.gift
        fragment.render(0)
    }
}
