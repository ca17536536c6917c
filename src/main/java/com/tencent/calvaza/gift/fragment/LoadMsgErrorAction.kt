/*
 * Runs when loading the message and gift data fails. It logs the error and falls back to the
 * gift_default_msg string as both the stored default message and the editor hint.
 */
package com.tencent.calvaza.gift.fragment

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.util.WRLog

internal class LoadMsgErrorAction(private val fragment: BookBuyGiftFragment): (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        WRLog.log(3, BookBuyGiftFragment.TAG, "loadMsgAndGift err", it)
        val msg = fragment.getString(R.string.gift_default_msg)
        fragment.mDefaultMsg = msg
        fragment.giftMsgEditText?.hint = fragment.mDefaultMsg
    }
}
