/*
 * Price-change callback that logs the boolean at DEBUG, shows the price-changed toast whatever its
 * value, and passes the current book id to the fragment.
 */
package com.tencent.calvaza.comic

import android.util.Log
import com.tencent.calvaza.comic.ComicFragment.ReaderActionHandler
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog

internal class RefreshChapterPriceCallback(private val handler: ReaderActionHandler) : (Boolean) -> Unit {

    override fun invoke(b: Boolean) {
        WRLog.log(Log.DEBUG, handler.fragment.TAG, "refreshChapterPrice: $b")
        Toasts.s(R.string.pay_buy_book_chapters_price_changed)
        handler.fragment.onChapterPriceChange(handler.fragment.mBookId)
    }
}
