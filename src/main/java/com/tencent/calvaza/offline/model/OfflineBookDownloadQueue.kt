/*
 * One download slot. It holds pending books in a priority queue with the newest offlineTime at the
 * head and downloads each through OfflineDownload.startDownloadBook on the preload scheduler. When
 * a download ends, whether it succeeded or failed, resetAndRestart is called. Adding a book either
 * starts an idle queue or stops the running download when the head is a different book.
 */
package com.tencent.calvaza.offline.model

import android.util.Log
import com.tencent.calvaza.model.domain.OfflineBook
import com.tencent.calvaza.offlineservice.BaseOfflineDownloadQueue
import com.tencent.calvaza.offlineservice.Status
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import java.util.Comparator
import java.util.concurrent.PriorityBlockingQueue

class OfflineBookDownloadQueue : BaseOfflineDownloadQueue<OfflineBook>() {

    /**
     * The negated comparison puts the later offlineTime first: for times 10 and 20 it returns 1,
     * so 20 is taken first; a null offlineTime on the first book compares as equal.
     */
    override val queue: PriorityBlockingQueue<OfflineBook> = PriorityBlockingQueue(queue_max_size, Comparator { offlineBook1, offlineBook2 ->
        - (offlineBook1.offlineTime?.compareTo(offlineBook2.offlineTime) ?: 0)
    })

    /**
     * Matches the running book by bookId and type only, while isQueueContain also requires an
     * equal offlineTime.
     */
    override fun isSame(offlineBook: OfflineBook): Boolean {
        return currentOffline?.bookId == offlineBook.bookId && currentOffline?.type == offlineBook.type
    }

    override fun isQueueContain(offlineBook: OfflineBook): Boolean {
        if (!queue.isEmpty()) {
            queue.iterator().forEach {
                if (it.bookId == offlineBook.bookId && it.type == offlineBook.type && it.offlineTime == offlineBook.offlineTime) {
                    return true
                }
            }
        }
        return false
    }

    override fun download(book: OfflineBook) {
        val startTime = System.currentTimeMillis()
        WRLog.log(Log.INFO, TAG, "downloadNextOfflineBook: $book, startTime: $startTime")
        // doAfterTerminate fires after both completion and error, so a failed book still lets the
        // queue move on.
        mSubscription = OfflineDownload.startDownloadBook(book, 0).subscribeOn(WRSchedulers.preload()).doOnError {
            WRLog.log(Log.ERROR, TAG, "download $book, error: $it")
        }.doAfterTerminate {
            WRLog.log(Log.INFO, TAG, "terminate $book")
            resetAndRestart()
        }.subscribe()
    }

    /**
     * A Pending queue is started by the new book; otherwise, if the head is not the running book,
     * the running download is stopped.
     */
    override fun add(t: OfflineBook) {
        queue.add(t)
        if (status == Status.Pending) {
            start()
        } else {
            val queueFirst = queue.first()
            if (queueFirst != currentOffline) {
                WRLog.log(Log.DEBUG, TAG, "stop current: $currentOffline, to offline $queueFirst")
                stop()
            }
        }
    }
}
