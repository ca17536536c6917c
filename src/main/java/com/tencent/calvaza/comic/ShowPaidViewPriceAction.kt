/*
 * Given the total price, shows a paid book-buy detail dialog for the current book with the
 * book-detail entry point and a single share button whose click only dismisses the dialog.
 */
package com.tencent.calvaza.comic

import com.tencent.calvaza.comic.ComicFragment.ReaderActionHandler
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.pay.fragment.BaseBookBuyDetailFragment
import com.tencent.calvaza.pay.fragment.BookBuyDetailForPaidFragment
import rx.functions.Action1

internal class ShowPaidViewPriceAction<T>(private val handler: ReaderActionHandler) : Action1<Double> {

    override fun call(price: Double) {
        BookBuyDetailForPaidFragment(handler.fragment.mBook, BaseBookBuyDetailFragment.BookPayFrom.BOOK_DETAIL,
                arrayOf(handler.fragment.getString(R.string.pay_buy_share_book)),
                arrayOf(BookBuyDetailForPaidFragment.OnDialogActionButtonClick { dialog, _ ->
                    dialog.dismiss()
                }))
                .also { it.setConfigPrice(price) }
                .show((handler.fragment.baseFragmentActivity).supportFragmentManager, "PayBook")
    }
}
