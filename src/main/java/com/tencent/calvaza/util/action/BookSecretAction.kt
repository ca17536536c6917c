package com.tencent.calvaza.util.action

import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import rx.android.schedulers.AndroidSchedulers

private const val BOOK_SECRET_TAG = "BookSecretAction"

/**
 * Makes a book private on the shelf (reading it stays hidden from friends), or public again: the
 * book's secret flag is flipped on the server and, once it agrees, in the local Book and shelf rows.
 * The callback runs on the main thread with (whether it worked, the book's secret flag now).
 */
interface BookSecretAction {

    fun secretBook(book: Book, callback: ((Boolean, Boolean) -> Unit)? = null) {
        val bookId = book.bookId
        if (bookId.isNullOrEmpty()) {
            callback?.invoke(false, book.secret)
            return
        }
        val toSecret = !book.secret
        WRKotlinService.of(BookService::class.java)
                .addSecretBook(bookId, toSecret)
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ success: Boolean ->
                    if (success) {
                        book.secret = toSecret
                    }
                    callback?.invoke(success, book.secret)
                }, { throwable: Throwable ->
                    WRLog.log(6, BOOK_SECRET_TAG, "secretBook failed: $bookId", throwable)
                    callback?.invoke(false, book.secret)
                })
    }
}
