/*
 * Keeps a pending list of books fetched from OfflineService and assigns them, one per round, to at
 * most three OfflineBookDownloadQueue instances, each with this object as its listener.
 * downloadNext swaps in a fresh pending list and calls start. start drops books already waiting in
 * a queue, then gives the first remaining book to a free or newly created queue. If every queue is
 * busy, it takes over the queue whose running book is oldest, when that book is older than the new
 * one, and puts the displaced book back in the pending list. Each placement calls start again, and
 * onStatusChanged restarts the loop.
 */
package com.tencent.calvaza.offline.model

import android.util.Log
import com.tencent.calvaza.model.domain.OfflineBook
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.offlineservice.DownloadListener
import com.tencent.calvaza.offlineservice.Status
import com.tencent.calvaza.offlineservice.model.OfflineService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import rx.Observable

object OfflineBookDownload : DownloadListener {

    private const val TAG = "OfflineBookDownload"

    /**
     * Upper bound used by getNextDownloadQueue; queues are only ever added to downloadQueues, so
     * no more than this many exist.
     */
    private var max_download_queue = 3

    /**
     * Books still waiting for a queue; downloadNext replaces the whole list and start trims it.
     */
    private var offlineBooks = mutableListOf<OfflineBook>()

    private var downloadQueues = mutableListOf<OfflineBookDownloadQueue>()

    private fun initDownloadQueue() : OfflineBookDownloadQueue {
        return OfflineBookDownloadQueue().apply {
            downloadListener = this@OfflineBookDownload
        }
    }

    /**
     * Reuses the first queue whose canDownload is true, otherwise creates one while fewer than
     * max_download_queue exist; with three busy queues it returns null, which sends start to
     * findLowerOfflineQueue.
     */
    @Synchronized
    private fun getNextDownloadQueue() : OfflineBookDownloadQueue? {
        var queue = downloadQueues.find {
            it != null && it.canDownload()
        }
        if (queue == null && downloadQueues.size < max_download_queue) {
            queue = initDownloadQueue()
            downloadQueues.add(queue)
        }
        return queue
    }

    /**
     * Only books waiting inside a queue are checked, matched by bookId, type and offlineTime
     * through isQueueContain.
     */
    @Synchronized
    internal fun isOfflineInQueue(offlineBook: OfflineBook) : Boolean {
        return downloadQueues.any {
            it != null && it.isQueueContain(offlineBook)
        }
    }
    /**
     * Sorts queues by their running book's offlineTime, with a queue that has no running book
     * first, and picks the first whose running book has no time or is older than offlineBook; for
     * running times 5, 8 and 9 and a new book at 7, the queue at 5 is chosen and its book returns
     * to offlineBooks.
     */
    @Synchronized
    private fun findLowerOfflineQueue(offlineBook: OfflineBook) : OfflineBookDownloadQueue? {
        if (downloadQueues.size > 1) {
            downloadQueues.sortWith(Comparator { o1, o2 ->
                compareValues(o1.currentOffline?.offlineTime,o2.currentOffline?.offlineTime)
            })
        }
        WRLog.log(Log.INFO, TAG, "after sorted: $downloadQueues")
        val queue = downloadQueues.find { it.currentOffline?.offlineTime?.before(offlineBook.offlineTime) ?: true }
        val to = queue?.currentOffline
        if (to != null) {
            offlineBooks.add(to)
            queue.remove(to)
        }
        WRLog.log(Log.INFO, TAG, "find queue: $queue to offlineBook: {bookId=${offlineBook.bookId},type=${offlineBook.type},total=${offlineBook.wholeChapterCount},canload:${offlineBook.canDownloadChapterCount},loaded=${offlineBook.downloadedChapterCount},index=${offlineBook.downloadedChapterIdx}}")
        return queue
    }

    /**
     * Moves the book from the pending list into the queue, then reruns start, so placement repeats
     * book by book until the list is empty or no queue accepts one.
     */
    private fun addToQueueAndLoop(offlineDownloadQueue: OfflineBookDownloadQueue, offlineBook: OfflineBook) {
        offlineBooks.remove(offlineBook)
        offlineDownloadQueue.add(offlineBook)
        start()
    }

    /**
     * No scheduler is applied, so this runs on the calling thread; an exception is logged and
     * swallowed, ending the round.
     */
    private fun start() {
        Observable.fromCallable {
            synchronized(offlineBooks) {
                // Removes books already waiting in a queue so they are not assigned twice.
                offlineBooks.removeAll { offlineBook ->
                    isOfflineInQueue(offlineBook)
                }
                WRLog.log(Log.INFO, TAG, "after remove offlineInQueue size:${offlineBooks.size}")
                offlineBooks.firstOrNull()?.apply {
                    getNextDownloadQueue()?.let {
                        addToQueueAndLoop(it, this)
                    } ?: kotlin.run {
                        WRLog.log(Log.INFO, TAG, "queue is busy")
                        findLowerOfflineQueue(this)?.let {
                            addToQueueAndLoop(it, this)
                        }
                    }
                } ?: kotlin.run {
                    if (offlineBooks.isNotEmpty()) {
                        WRLog.log(Log.INFO, TAG, "offlineBooks ${offlineBooks}}")
                        offlineBooks.clear()
                    } else {
                        WRLog.log(Log.INFO, TAG, "offlineBooks is empty")
                    }
                }

            }
        }.onErrorResumeNext {
            WRLog.log(Log.ERROR, TAG, "", it)
            Observable.empty()
        }.subscribe()
    }

    /**
     * Fetches the next batch on the background scheduler, replaces the pending list with it and
     * starts placement; a failed fetch is dropped without logging.
     */
    fun downloadNext() {
        WRLog.log(Log.INFO, TAG, "downloadNextOfflineBook begin")
        Observable.fromCallable<MutableList<OfflineBook>> {
            WRKotlinService.of<OfflineService>().nextOfflineBooks
        }.map {
            synchronized(offlineBooks) {
                offlineBooks = it
            }
            WRLog.log(Log.INFO, TAG, "downloadNextOfflineBook size:${offlineBooks.size}")
            start()
        }.subscribeOn(WRSchedulers.background()).onErrorResumeNext {
            Observable.empty()
        }.subscribe()
    }

    /**
     * Every queue gets this object as its listener in initDownloadQueue; only a change that allows
     * downloading triggers a new placement round.
     */
    override fun onStatusChanged(canDownload: Boolean, status: Status) {
        if (canDownload) {
            start()
        }
    }
}
