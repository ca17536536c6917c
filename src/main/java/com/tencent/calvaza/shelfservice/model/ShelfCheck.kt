/*
 * Supplies an Rx transformer that gates an add-to-shelf stream by shelf capacity for users without
 * paying benefit. It counts the shelf plus addCount off the main thread. If the total stays within
 * ShelfCache.SHELF_MAX_BOOK_COUNT, upstream passes through. Over the limit, one already paid book
 * is still let through. Otherwise a toast is shown and the stream never emits.
 */
package com.tencent.calvaza.shelfservice.model

import android.util.Log
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.account.isPayingBenefit
import com.tencent.calvaza.book.isBuyUnitBook
import com.tencent.calvaza.book.isBuyUnitChapters
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.util.WRLog
import rx.Observable

class ShelfCheck<T>(val check: Boolean = true, val addCount: Int = 1, val bookIds: List<String> ?= null) :
        Observable.Transformer<T, T> {
    override fun call(t: Observable<T>): Observable<T> {
        // When check is false or the member card grants paying benefit, upstream is returned
        // unchanged and no count is queried.
        if (check && !isPayingBenefit(AccountManager.instance.memberCardSummary)) {
            return Observable.fromCallable {
                // With a limit of 500, a shelf of 499 plus addCount 1 gives 500 and passes, while
                // 500 plus 1 gives 501 and goes to the paid-book exception.
                val size = WRKotlinService.of(ShelfService::class.java).getMyShelfBookCount() + addCount
                WRLog.log(Log.INFO, "ShelfCheck", "count=$size, addCount=$addCount")
                size
            }.flatMap {
                val checkPass = it <= ShelfCache.SHELF_MAX_BOOK_COUNT
                if (checkPass) {
                    t
                } else {
                    // Over the limit, a single already paid book may still be added
                    Observable.just(addCount == 1 && bookIds?.size == 1).flatMap { single ->
                        if (single) {
                            val bookId = bookIds?.firstOrNull()
                            if (!bookId.isNullOrEmpty()) {
                                val book = ServiceHolder.bookService().getBook(bookId)
                                // A whole-book purchase counts as paid only with the paid flag set
                                // and a price above 0.
                                if (isBuyUnitBook(book) && book?.paid == true && (book?.price ?: 0f) > 0) {
                                    return@flatMap t
                                }
                                // A per-chapter book passes if at least one chapter was paid for
                                // with money.
                                if (isBuyUnitChapters(book) && ServiceHolder.chapterService().getChapterCostMoneyPaidCount(bookId) > 0) {
                                    return@flatMap t
                                }
                            }
                        }
                        Toasts.s("书架数量已达数量上限，请整理后重试")
                        // The caller gets no item, error or completion, so nothing downstream runs
                        // after the toast.
                        Observable.never<T>()
                    }
                }
            }.subscribeOn(WRSchedulers.background())
        }
        return t
    }
}
