/*
 * Toggles a book's recommendation on the discover feed through BookService and reports the outcome
 * with a toast. The requested state is the opposite of book.recommended, taken before the request.
 * The local flag flips and the optional callback runs only when the server answers true. Network
 * errors are logged and shown as the matching failure toast.
 */
package com.tencent.calvaza.util.action

import android.util.Log
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog

interface ShareBookToDiscoverAction : ObservableBindAction {
    fun shareBookToDiscover(book: Book, afterShareSuccess: (() -> Unit)? = null) {
        // Captured before the call so every toast describes the requested action: a book with
        // recommended=false sends true and shows the recommend messages, even after the flag
        // flips.
        val isRecommended = !book.recommended
        bindObservable(WRKotlinService.of(BookService::class.java).recommendBookToDiscover(book.bookId, isRecommended, book.secret),
                {
                    if (it) {
                        book.recommended = !book.recommended
                        if (isRecommended) {
                            Toasts.s(R.string.discover_action_recommend_succ)
                        } else {
                            Toasts.s(R.string.discover_action_unrecommend_succ)
                        }
                        // Runs after the local flag is updated, so the callback already sees the
                        // new recommended value.
                        afterShareSuccess?.invoke()
                    } else {
                        if (isRecommended) {
                            Toasts.s(R.string.discover_action_recommend_fail)
                        } else {
                            Toasts.s(R.string.discover_action_unrecommend_fail)
                        }
                    }
                },
                {
                    WRLog.log(Log.ERROR, TAG, "Error on share book to discover", it)
                    if (isRecommended) {
                        Toasts.s(R.string.discover_action_recommend_fail)
                    } else {
                        Toasts.s(R.string.discover_action_unrecommend_fail)
                    }
                })
    }

    companion object {
        private val TAG = ShareBookToDiscoverAction::class.java.simpleName
    }
}
