/*
 * Handles a failed book subscription: logs the book's id under the fragment's TAG and shows the
 * subscribe-failure toast string.
 */
package com.tencent.calvaza.book.detail.fragment

import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog

@Suppress("PrivatePropertyName")
class SubscribeFailAction(private val fragment: BookDetailLightReadFragment) : (Throwable) -> Unit {
    override operator fun invoke(throwable: Throwable) {
        WRLog.log(3, BookDetailLightReadFragment.TAG, "subscribe book fail:" + fragment.mBook.bookId)
        Toasts.s(com.tencent.calvaza.eink.R.string.subscribe_fail)
    }
}
