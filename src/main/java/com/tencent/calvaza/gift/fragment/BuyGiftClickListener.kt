/*
 * Starts a gift purchase when the buy button is tapped. If the balance is enough, it opens a
 * purchase detail fragment for the current book, count and message. Each result is first reported
 * by GiftLogAction, then handled by PayOperationAction on the fragment's scheduler.
 * BuyDismissListener re-enables the button when the detail fragment closes. Otherwise the deposit
 * dialog opens.
 */
package com.tencent.calvaza.gift.fragment

import android.view.View
import com.tencent.calvaza.gift.model.BookGiftFrom
import com.tencent.calvaza.model.domain.GiftEventInfo
import com.tencent.calvaza.pay.fragment.BaseBookBuyDetailFragment
import com.tencent.calvaza.pay.fragment.BookBuyDetailForGiftFragment
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

internal class BuyGiftClickListener(val fragment: BookBuyGiftFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment.isBalanceEnough()) {
            OsslogCollect.logReport(OsslogDefine.Gift.Buy_Gift)
            val dismissListener = BuyDismissListener(this@BuyGiftClickListener)
            // The button stays disabled while the detail fragment is open; the dismiss listener
            // turns it back on.
            fragment.buyAndSendButton?.isEnabled = false
            val book = fragment.mBook ?: return
            val bookBuyDetailFragment = BookBuyDetailForGiftFragment(book,
                    fragment.bookCount, fragment.getGiftMsg(), BaseBookBuyDetailFragment.BookPayFrom.BOOK_PRESENT)
            // The source is MYZY_PAY only for the two buy-send-window entry points; every other
            // entry passes an empty string.
            bookBuyDetailFragment.setBuyGiftSource(
                    if (fragment.mSendGiftFrom == BookGiftFrom.BOOK_DETAIL_BUY_SEND_WIN  ||
                            fragment.mSendGiftFrom == BookGiftFrom.READING_BUY_SEND_WIN) GiftEventInfo.Source.MYZY_PAY.value else "")
            bookBuyDetailFragment.setOnDismissListener(dismissListener)
            bookBuyDetailFragment.show(fragment.baseFragmentActivity)
                    .doOnNext( GiftLogAction(book))
                    .observeOn(WRSchedulers.context(fragment))
                    .subscribe(PayOperationAction(this, dismissListener))
        } else {
            fragment.showDepositDialog()
        }
    }
}
