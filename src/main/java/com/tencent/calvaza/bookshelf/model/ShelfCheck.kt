/*
 * Wraps a stream that adds books to the shelf and lets it run only while the shelf stays within
 * SHELF_MAX_BOOK_COUNT. Members with a paying benefit, or a check of false, get the upstream
 * unchanged. Otherwise the current count plus addCount is compared with the limit. A full shelf
 * still admits one paid book. In every other case a toast is shown and the returned stream stays
 * silent.
 */
package com.tencent.calvaza.bookshelf.model

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.account.isPayingBenefit
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.book.ChapterService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.Toasts
import rx.Observable

class ShelfCheck<T>(
        val check: Boolean = true,
        val addCount: Int = 1,
        val bookIds: List<String>? = null) : Observable.Transformer<T, T> {

    override fun call(t: Observable<T>): Observable<T> {
        return if (check && !AccountManager.getInstance().memberCardSummary.isPayingBenefit()) {
            Observable.fromCallable {
                // The count is read inside fromCallable, so the lookup runs on subscription, on
                // the background scheduler. A total equal to the limit still passes.
                WRKotlinService.of(ShelfService::class.java).getMyShelfBookCount() + addCount
            }.flatMap { count ->
                if (count <= ShelfService.SHELF_MAX_BOOK_COUNT) {
                    t
                } else {
                    // a single paid book may still be added when the shelf is full
                    val isSingleBook = addCount == 1 && bookIds?.size == 1
                    Observable.just(isSingleBook)
                            .flatMap { value ->
                                if (value) {
                                    // A missing or empty id skips the paid checks and goes
                                    // straight to the toast.
                                    val bookId = bookIds?.firstOrNull() ?: ""
                                    if (bookId.isNotEmpty()) {
                                        val book = WRKotlinService.of(BookService::class.java).getBook(bookId)
                                        // A book sold whole must be paid with a price above 0. A
                                        // book sold by chapter needs at least one paid chapter.
                                        if (BookHelper.isBuyUnitBook(book) && book?.paid == true && (book?.price
                                                        ?: 0f) > 0) {
                                            return@flatMap t
                                        } else if (BookHelper.isBuyUnitChapters(book)
                                                && WRKotlinService.of(ChapterService::class.java).getChapterCostMoneyPaidCount(bookId) > 0) {
                                            return@flatMap t
                                        }
                                    }
                                }
                                Toasts.s("书架数量已达数量上限，请整理后重试")
                                // The stream neither emits, errors nor completes, so subscribers
                                // just wait and get no failure signal.
                                Observable.never<T>()
                            }
                }
            }.subscribeOn(WRSchedulers.background())
        } else t
    }
}
