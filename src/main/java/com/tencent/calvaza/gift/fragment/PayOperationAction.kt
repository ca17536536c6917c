/*
 * Handles a purchase result on the fragment's scheduler. Success switches the page to share mode.
 * A failure re-renders the page with 0, but only when the operation asks for a refresh.
 */
package com.tencent.calvaza.gift.fragment

import android.content.DialogInterface
import android.text.method.LinkMovementMethod
import com.tencent.calvaza.pay.model.PayOperation
import rx.functions.Action1

internal class PayOperationAction(private val clickListener: BuyGiftClickListener, private val dismissListener: DialogInterface.OnDismissListener) : Action1<PayOperation> {
    override fun call(it: PayOperation) {
        if (it.isSuccess) {
            // 礼物购买成功之后，切换到分享页
            val giftAuthorTextView = clickListener.fragment.giftBookAuthorTextView
            // LinkMovementMethod makes links in the author text clickable. The share title gets
            // bookCount for both of its count arguments.
            giftAuthorTextView?.movementMethod = LinkMovementMethod.getInstance()
            giftAuthorTextView?.text = clickListener.fragment.getFullBookAuthorTitleWhenShare(clickListener.fragment.bookCount, clickListener.fragment.bookCount)
            clickListener.fragment.apply {
                // The giftId entry of the result map is stored before the page switches, so share
                // mode has the gift id.
                mGiftId = it.map["giftId"] as String
                toggleShareOrBuyMode(BookBuyGiftFragment.BuyGiftPageType.PAGE_TYPE_SHARE)
            }
        } else {
            if (it.isNeedRefresh) {
                clickListener.fragment.render(0)
            }
        }
    }
}
