/*
 * Handles the server's reply to a shelf add. It notifies watchers first. On success it updates
 * offline attributes and starts one fire-and-forget addSecretBook request per book and lecture id
 * on the background scheduler. Each request logs through its log classes, and its error handler
 * turns failure into quiet completion. The caller always gets true.
 */
package com.tencent.calvaza.bookshelf.model

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.book.PreloadManager
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers

import moai.core.watcher.Watchers

import rx.functions.Func1

class AddBooksToShelfResult(
        val service: ShelfService,
        val bookIds: List<String>?,
        val lectureBookIds: List<String>?
) : Func1<BooleanResult?, Boolean> {
    override fun call(result: BooleanResult?): Boolean {
        // Only book ids trigger preloading, so a call with lecture ids alone skips it.
        if (bookIds?.isNotEmpty() == true) {
            PreloadManager.preloadBookShelf()
        }
        // Runs before the success check, so watchers hear of the add even when result is null or
        // failed.
        Watchers.of(AddShelfWatcher::class.java)
                .onAddedShelf(bookIds ?: ArrayList(), lectureBookIds ?: ArrayList())
        if (result != null && result.isSuccess) {
            service.modifyShelfItemOfflineAttr(AccountManager.getInstance().currentLoginAccountVid,
                    bookIds, lectureBookIds, 0, 3)

            // doOnError comes before onErrorResumeNext, so a failure is logged before it is
            // swallowed. Two book ids and one lecture id start three requests.
            bookIds?.forEach { bookId ->
                WRKotlinService.of(BookService::class.java).addSecretBook(bookId, true)
                        .doOnNext(AddSecretSuccessLog(this, bookId))
                        .doOnError(AddSecretErrorLog(this, bookId))
                        .subscribeOn(WRSchedulers.background())
                        .onErrorResumeNext(AddSecretErrorHandler(null))
                        .subscribe()
            }
            lectureBookIds?.forEach { bookId ->
                WRKotlinService.of(BookService::class.java).addSecretBook(bookId, true)
                        .doOnNext(LectureAddSecretSuccessLog(this, bookId))
                        .doOnError(LectureAddSecretErrorLog(this, bookId))
                        .subscribeOn(WRSchedulers.background())
                        .onErrorResumeNext(LectureAddSecretErrorHandler(null))
                        .subscribe()
            }
        }
        return true
    }
}
