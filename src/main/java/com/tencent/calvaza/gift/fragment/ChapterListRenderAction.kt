/*
 * Runs after a chapter list download succeeds: it logs at level 2 and renders the buy view with
 * the gift_buy_serialize_bottom_tips string. The chapter list itself is not read.
 */
package com.tencent.calvaza.gift.fragment

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.ChapterList
import com.tencent.calvaza.util.WRLog

internal class ChapterListRenderAction(private val fragment: BookBuyGiftFragment): (ChapterList) -> Unit {
    override fun invoke(it: ChapterList) {
        WRLog.log(2, BookBuyGiftFragment.TAG, "downloadChapterListAndRenderBuy succ")
        val bottomTips = fragment.getString(R.string.gift_buy_serialize_bottom_tips)
        fragment.renderBuyBook(bottomTips)
    }
}
