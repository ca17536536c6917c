/*
 * Fetches the total price of all chapters of the current book through PayService, returning the
 * value directly, so call waits for it on whatever thread runs the Callable.
 */
package com.tencent.calvaza.comic

import com.tencent.calvaza.comic.ComicFragment.ReaderActionHandler
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.model.PayService
import java.util.concurrent.Callable

internal class ShowPaidViewPriceCallable(private val handler: ReaderActionHandler) : Callable<Double> {

    override fun call(): Double {
        return WRKotlinService.of(PayService::class.java).getAllChapterPrice(handler.fragment.mBookId)
    }
}
