/*
 * Watches shelf updates and, on each one, checks books the shelf service lists as transferable to
 * PDF. A run loads network info for the candidate ids and notifies the shelf for any that already
 * support PDF. It then sends a transfer notice for the first valid non-PDF book, reloads that
 * book, and notifies again if it now supports PDF. An atomic flag lets only one run proceed at a
 * time, and the object registers itself as a watcher only after its first run ends.
 */
package com.tencent.calvaza.book.preload

import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.book.validBook
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.commonwatcher.ShelfWatcher
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.shelfservice.model.ShelfService
import com.tencent.calvaza.util.WRLog
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import moai.core.watcher.Watchers
import rx.Observable

@StabilityInferred(parameters = 0)
object RefreshPdfBookTask : ShelfWatcher {
    private val TAG = "RefreshPdfBookTask"

    /**
     * 记录已经通知过的pdf，不能重复通知
     */
    private val hasNotifyBookIdSet = Collections.newSetFromMap<String>(ConcurrentHashMap())
    /**
     * Set by refresh and cleared only in its error and completion callbacks, so overlapping calls
     * return immediately.
     */
    private val isRefreshingRef = AtomicBoolean(false)
    private val isBindRef = AtomicBoolean(false)

    private fun bindIfNeed() {
        // Compare-and-set makes the bind happen once, even when several runs finish.
        if (isBindRef.compareAndSet(false, true)) {
            Watchers.bind(RefreshPdfBookTask)
        }
    }

    private fun notifyShelfUpdate() {
        WRLog.log(3, TAG, "notifyShelfUpdate: ")
        // Broadcasts on a background scheduler with errors dropped. Once bound, this object also
        // receives the broadcast and calls refresh, which the running flag ignores while a run is
        // active.
        Observable.fromCallable {
            Watchers.of(ShelfWatcher::class.java).myShelfUpdated(true)
        }.subscribeOn(WRSchedulers.background()).onErrorResumeNext {
            Observable.empty()
        }.subscribe()
    }

    override fun myShelfUpdated(updated: Boolean) {
        WRLog.log(3, TAG, "myShelfUpdated: $updated")
        refresh()
    }

    override fun refluxBookUpdated() {
    }

    override fun updateShelfOfflineStatus() {
    }

    fun refresh() {
        if (!isRefreshingRef.compareAndSet(false, true)) return
        WRLog.log(3, TAG, "refresh: start")

        Observable.fromCallable {
            WRKotlinService.of(ShelfService::class.java).getSupportTransPdfBookIds()
        }.subscribeOn(WRSchedulers.background()).flatMap { list ->
            WRLog.log(3, TAG, "refresh: select ${list.size}")
            if (list.isEmpty()) {
                Observable.empty()
            } else {
                // Skips empty ids and ids already notified, and caps the batch at 20; for example,
                // 30 fresh ids send only the first 20.
                val ids = list.asSequence()
                        .filter { it.isNotEmpty() && !hasNotifyBookIdSet.contains(it) }
                        .take(20)
                        .toList().toTypedArray()
                if (ids.isEmpty()) {
                    Observable.empty()
                } else {
                    WRKotlinService.of<BookService>(BookService::class.java).getNetworkBookInfo(*ids)
                            .filter { validBook(it) }.toList()
                }
            }
        }.map { bookList ->
            val bookIdList = bookList.asSequence()
                    .filterNotNull()
                    .filter {
                        BookHelper.isSupportPdf(it)
                    }.map { it.bookId }.toList()

            if (bookIdList.isNotEmpty()) {
                WRLog.log(3, TAG, "refresh: pdf book refresh ${bookIdList.joinToString()}")
                notifyShelfUpdate()
            }

            // first throws when the list holds no valid non-PDF book, so the run then ends through
            // the error callback.
            bookList.first {
                validBook(it) && !BookHelper.isSupportPdf(it)
            }
        }.flatMap { book ->
            if (book != null) {
                WRKotlinService.of<BookService>(BookService::class.java).bookTransNotify(book.bookId)
                        .map { result -> result.status }
                        .filter { integer ->
                            WRLog.log(3, TAG, "refresh: notify ${book.bookId} $integer")
                            // A null or nonzero status continues. Status 0 ends the chain here, so
                            // the id is not recorded and can be tried again on a later run.
                            integer == null || integer != 0
                        }.map {
                            book.bookId to it
                        }
            } else {
                Observable.empty()
            }
        }.flatMap { (bookId, status) ->
            hasNotifyBookIdSet.add(bookId)
            WRKotlinService.of<BookService>(BookService::class.java)
                    .getNetworkBookInfo(bookId)
                    .map { book: Book? ->
                        book to status
                    }
        }.filter { (book) ->
            WRLog.log(3, TAG, "refresh: update book ${book?.let { "${it.bookId} ${it.type} ${it.otherType}" }}")
            BookHelper.isSupportPdf(book)
        }.subscribe({ (book, _) ->
            WRLog.log(3, TAG, "refresh: shelf such as book update ${book?.bookId}")
            notifyShelfUpdate()
        }, {
            WRLog.log(5, TAG, "refresh: failed", it)
            isRefreshingRef.set(false)
            bindIfNeed()
        }, {
            WRLog.log(3, TAG, "refresh: over")
            isRefreshingRef.set(false)
            bindIfNeed()
        })
    }

}
