/*
 * Manages offline downloads of books: it estimates the mobile data a batch would use, queues and
 * cancels downloads, and keeps rows in the OfflineBook table in step with the book cache and the
 * shelf. Requests go through offlineBooks, which turns each book into an OfflineBook row whose
 * status moves through transformOfflineStatus. updateOfflineStatus then writes that row, informs
 * the book service and OfflineWatcher listeners, and bumps ModuleContext.SHELF_UPDATE_TIME.
 * nextOfflineBooks and allOfflineBook hand rows out and stamp them with the current process id,
 * while syncDownloadProgress recomputes chapter counts and percent from the chapter service. The
 * companion's function hooks are shared by every instance and can be reassigned.
 */
package com.tencent.calvaza.offlineservice.model

import android.os.Process
import android.util.Log

import com.google.common.collect.Lists
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.OfflineBook
import com.tencent.calvaza.model.domain.OfflineLecture
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.offline.model.OfflineAction
import com.tencent.calvaza.offline.model.OfflineServiceInterface
import com.tencent.calvaza.offlineservice.exception.NoLeftSpaceException
import com.tencent.calvaza.offlineservice.watcher.OfflineWatcher
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.WRLog

import java.util.Date

import kotlin.math.min

import moai.core.watcher.Watchers

import rx.Observable

/**
 * Members of BaseOfflineService that are not overridden here are forwarded to impl.
 */
class OfflineService(impl: BaseOfflineService) : CalvaZaKotlinService(), BaseOfflineService by impl, OfflineServiceInterface {

        override fun checkNeedTip(books: List<Book>, lectureBooks: List<Book>, reCal: Boolean): Observable<Long> {
            // 如果当前是wifi，不用提示，直接返回0
            if(NetworkUtil.isWifiConnected()) {
                return Observable.just(0L)
            }

            WRLog.log(Log.INFO, TAG, "checkNeedTips books:" + books + " lectures:"
                    + lectureBooks + " reCal:" + reCal)

            // 有讲书书籍显示最大值
            if(!lectureBooks.isEmpty()) {
                return Observable.just(Long.MAX_VALUE)
            }

            var totalBookSize = 0
            var totalBookWords = 0
            val needSyncBookId = Lists.newArrayList<String>()

            // EPUB books add their byte size and other books add their word count, so one book
            // contributes to only one of the two totals.
            for(book in books) {
                if(ServiceHolder.bookHelper.isEPUB(book)) {
                    totalBookSize += book.bookSize
                } else {
                    totalBookWords += book.totalWords.toInt()
                }
                // 如果没有下载过书籍，对应的booksize,totalWords为0
                if(book.totalWords == 0L && book.bookSize == 0) {
                    needSyncBookId.add(book.bookId)
                }
            }

            WRLog.log(Log.INFO, TAG, "totalBookSize: " + totalBookSize + " totalBookWords:"
                    + totalBookWords + " needSyncBookId:" + needSyncBookId)

            // EPUB按书籍大小计算，其他书籍按字数估算流量，溢出时返回最大值
            if(needSyncBookId.size == 0) {
                // Words are priced at 5 MiB per 2,000,000 words. For example, 1,000,000 words plus
                // a 3,000,000-byte EPUB gives 3,000,000 + 0.5 * 5,242,880 = 5,621,440 bytes.
                var size: Long = totalBookSize.toLong() + (totalBookWords / MAX_DOWNLOAD_WORD_COUNT_TXT.toFloat() * 5 * 1024 * 1024).toLong()
                // The Int totals can wrap to negative on large input, so a negative sum is
                // reported as the largest possible cost.
                if(size < 0) {
                    size = Long.MAX_VALUE
                }
                WRLog.log(Log.INFO, TAG, "consume $size byte")
                return Observable.just(size)
            }

            // 避免重复拉信息
            if(reCal) {
                // A second pass that still finds books without size info stops here rather than
                // fetching again, so the recursion below runs at most once.
                return Observable.just(Long.MAX_VALUE)
            }


            // Only the books with no size data are fetched, on a background scheduler, and
            // collected into one list before the estimate is redone.
            return ServiceHolder.bookService()
                    .getNetworkBookInfo(*needSyncBookId
                            .toTypedArray<String>())
                    .subscribeOn(WRSchedulers.background())
                    .toList()
                    .flatMap { networkBooks ->
                        // 将服务端获得的对应图书信息，填入当前图书
                        books.forEach {
                            val book = it
                            networkBooks.forEach {
                                if(book.bookId == it?.bookId) {
                                    // The caller's Book objects are changed in place. A book the
                                    // server does not return keeps zero size, which makes the
                                    // recursive call end at the Long.MAX_VALUE branch.
                                    book.cloneFrom(it)
                                }
                            }

                        }
                        checkNeedTip(books, lectureBooks, true)
                    }
        }

    override fun deleteOfflineByBookIdAndType(bookId: String, type: Int) {
        // The type is bound as a string because the query takes string arguments.
        writableDatabase.execSQL(sqlDeleteOfflineBookByBookIdAndType,
                arrayOf(bookId, type.toString()))
        // 清除书籍的缓存属性
        ServiceHolder.bookService().updateBookOfflineStatus(bookId, type, 0)
        // Status 0 is broadcast with no OfflineBook, since the row no longer exists.
        Watchers.of(OfflineWatcher::class.java).bookOfflineStatusChange(bookId, type, 0, null)
        ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
    }

    override val allOfflineBook: List<OfflineBook>
        get() {
            val queryOfflineBooks = sqlGetAllOfflineBooks

            // Only rows with type 1 are read. Each row is re-saved with this process's pid while
            // the cursor is still open.
            val cursor = readableDatabase
                    .rawQuery(queryOfflineBooks, emptyArray())

            val books = ArrayList<OfflineBook>()
            cursor?.use {
                if(it.moveToFirst()) {
                    do {
                        val book = OfflineBook()
                        book.convertFrom(it)

                        val pid = Process.myPid()
                        book.pid = pid
                        book.updateOrReplaceAll(writableDatabase)

                        books.add(book)
                    } while(it.moveToNext())
                }
            }

            return books
        }

    override val allOfflineLecture: List<OfflineLecture>
        get() {
            val cursor = readableDatabase
                    .rawQuery(sqlGetTotalOfflineLecture, emptyArray())

            val result = ArrayList<OfflineLecture>()
            cursor?.use {
                if(it.moveToFirst()) {
                    do {
                        val line = OfflineLecture()
                        line.convertFrom(it)
                        result.add(line)
                    } while(it.moveToNext())
                }
            }
            return result
        }

    override val nextOfflineBooks: MutableList<OfflineBook>
        get() {
            var queryOfflineBooks = sqlGetNextOfflineBook

            if(!NetworkUtil.isWifiConnected()) {
                // On mobile data, only rows whose intergrateAttr has bit 1 set are returned.
                queryOfflineBooks += " AND OfflineBook.intergrateAttr & 1 > 0 "
            }
            // Newest offlineTime comes first, so the most recently queued book is handed out
            // first.
            queryOfflineBooks += " ORDER BY OfflineBook.offlineTime DESC"

            val cursor = readableDatabase
                    .rawQuery(queryOfflineBooks, emptyArray())

            val books = ArrayList<OfflineBook>()
            cursor?.use {
                if(it.moveToFirst()) {
                    do {
                        val book = OfflineBook()
                        book.convertFrom(it)

                        // The status check runs through the registered service instance. Only
                        // status 1 or 2 rows are claimed with this pid and returned.
                        if(WRKotlinService.of(OfflineService::class.java).isOfflining(book.status)) {
                            val pid = Process.myPid()
                            book.pid = pid
                            book.updateOrReplace(writableDatabase)

                            books.add(book)
                        }
                    } while(it.moveToNext())
                }
            }

            return books
        }

    override fun getOfflineBook(bookId: String, type: Int): OfflineBook? {
        val queryOfflineBook = sqlGetOfflineBookByBookIdAndType
        // Returns the first row that matches bookId and type, or null when none exists. The cursor
        // is closed by use.
        return readableDatabase.rawQuery(queryOfflineBook,
                arrayOf(bookId, type.toString()))?.use {
            if(it.moveToFirst()) {
                OfflineBook().apply { convertFrom(it) }
            } else {
                null
            }
        }
    }

    override fun isCanOffline(status: Int?): Boolean {
        // True for 0, 4, 5 and for a missing status.
        return status != null && status == 0 || status != null && status == 5 || status != null && status == 4 || status == null
    }

    override fun isOfflined(status: Int?): Boolean {
        return status != null && status == 3
    }

    override fun isOfflining(status: Int?): Boolean {
        // Status 1 (waiting) and status 2 (downloading) both count as in progress.
        return status != null && status == 1 || status != null && status == 2
    }

    override fun offlineBook(book: Book, offlineInMobile: Boolean): Observable<Boolean> {
        // One book is queued as a normal offline request, with empty lecture and TTS lists.
        return offlineBooks(mutableListOf(book),
                ArrayList(),
                ArrayList(),
                true,
                offlineInMobile)
    }

    override fun offlineBooks(books: List<Book>, lectureBooks: List<Book>, ttsBooks: List<Book>, offline: Boolean, offlineInMobile: Boolean): Observable<Boolean> {
        // 下载前检查是否还能下载，不能则返回空间不足的错误
        if(offline && !canDownload()) {
            // This check runs at call time, not on subscription. While the canDownload hook keeps
            // its default, every offline request fails here, while stop requests skip the check.
            return Observable.error(NoLeftSpaceException())
        }

        WRLog.log(Log.INFO, TAG, ("offlineBooks:" + books
                + " lectures:" + lectureBooks
                + " ttsBooks:" + ttsBooks
                + " offline:" + offline
                + " offlineInMobile:" + offlineInMobile))

        val checkTrailBookObservable: Observable<Boolean> = if(lectureBooks.isEmpty()) Observable.just(true) else Observable.just(true)

        return checkTrailBookObservable
                .map {  true }
                .map{
                    // The work happens only when the returned Observable is subscribed. Books are
                    // processed last to first, with a 1 ms pause, so that when offline is true
                    // each one gets a distinct, later offlineTime. The first book in the list is
                    // therefore the newest and is returned first by nextOfflineBooks.
                    val reversedBooks = books.reversed()
                    reversedBooks.forEach  {
                        offlineNormalBook(it, offline, offlineInMobile)
                        try {
                            Thread.sleep(1)
                        } catch (ignore: Throwable) {
                        }
                    }
                    true
                }
    }

    override fun stopOfflineBook(book: Book): Observable<Boolean> {
        return stopOfflineBooks(mutableListOf(book))
    }

    override fun stopOfflineBooks(books: List<Book>, lectureBooks: List<Book>, ttsBooks: List<Book>): Observable<Boolean> {
        // Stopping reuses the same path with offline false, which maps to OfflineAction.CANCEL and
        // skips the space check.
        return offlineBooks(books,
                lectureBooks,
                ttsBooks,
                false,
                false)
    }

    override fun syncDownloadProgress(book: Book) {
        Observable.fromCallable {
            val bookId = book.bookId
            // Only the type 1 record is synced, and nothing happens if the book has none.
            val offlineBook = getOfflineBook(bookId, 1)

            if(offlineBook != null) {
                syncDownloadProgress(book, offlineBook)
                offlineBook.updateOrReplaceAll(writableDatabase)
            }
        }
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { _ -> Observable.empty<Unit>() }
                .subscribe()
    }

    // 状态：0 未下载，1 等待开始，2 下载中，3 完成，4 暂停，5 出错
    override fun transformOfflineStatus(action: OfflineAction, status: Int, finish: Boolean): Int {
        // Example: a book in state 2 that gets END with finish false moves to 4 (paused). CLEAN
        // resets every known state to 0, and unknown states also map to 0.
        return when (status) {
            0 -> if (action == OfflineAction.SET) 1 else 0
            1 -> when (action) {
                OfflineAction.START -> 2
                OfflineAction.CLEAN -> 0
                OfflineAction.CANCEL -> 0
                else -> 1
            }
            2 -> when (action) {
                OfflineAction.ERROR -> 5
                OfflineAction.END -> if (finish) 3 else 4
                OfflineAction.CLEAN -> 0
                OfflineAction.CANCEL -> 0
                else -> 2
            }
            3, 4 -> when (action) {
                OfflineAction.CLEAN -> 0
                else -> status
            }
            5 -> when (action) {
                OfflineAction.CLEAN -> 0
                OfflineAction.SET -> 1
                else -> 5
            }
            else -> 0
        }
    }

    override fun updateOffline(book: OfflineBook) {
        try {
            // Failures are logged and swallowed, so callers cannot see whether the write stuck.
            book.updateOrReplaceAll(writableDatabase)
        } catch (e: Throwable) {
            WRLog.log(Log.ERROR, TAG, "updateOffline fail", e)
        }
    }

    override fun updateOfflineStatus(offlineBook: OfflineBook?, bookId: String, offlineType: Int, offlineStatus: Int) {
        // The row is written and passed to the addOfflineBook hook only when one is given. The
        // cache update and broadcast below run either way.
        offlineBook?.run {
            status = offlineStatus
            updateOrReplace(writableDatabase)
            addOfflineBook(this)
        }

        // 更新缓存状态
        ServiceHolder.bookService().updateBookOfflineStatus(bookId,
                offlineType, offlineStatus)
        Watchers.of(OfflineWatcher::class.java).bookOfflineStatusChange(bookId, offlineType, offlineStatus, offlineBook)
        ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
    }

    override fun syncDownloadProgress(book: Book, offlineBook: OfflineBook) {

        WRLog.log(Log.DEBUG, TAG, "syncDownloadProgress: $offlineBook")

        val isComicBook = ServiceHolder.bookHelper.isComicBook(book)
        var firstUnDownloadIdx: Int? = null
        var wholeChapterCount: Int
        var downloadedChapterCount = 0
        var canDownloadChapterCount = 0
        val chapterService = ServiceHolder.chapterService()

        // All chapters from index 0 are read, and their count becomes wholeChapterCount.
        val infoList = chapterService.getPreloadStateListFromIdx(offlineBook.bookId, 0, Integer.MAX_VALUE)
        wholeChapterCount = infoList.size
        if(wholeChapterCount > 0) {

            val bookExtra = ServiceHolder.bookService().getBookExtra(book.bookId)

            infoList.forEach {

                // 试读书籍和其他书籍单独处理
                val canDownload: Boolean = if(ServiceHolder.bookHelper.isTrailPaperBook(book)) {
                    // A trial paper book can be downloaded in full once paid; otherwise only
                    // chapters up to maxFreeChapter can be downloaded.
                    ServiceHolder.bookHelper.isPaid(book) || it.idx <= book.maxFreeChapter
                } else {
                    // A chapter that costs money is still downloadable when the book can be read
                    // for free under canBookFreeReading.
                    val isChapterCostMoney = ServiceHolder.bookHelper.isChapterCostMoney(book, it.idx, it.price, it.isPaid)
                    !isChapterCostMoney || canBookFreeReading(book, bookExtra)
                }

                if(canDownload) {
                    canDownloadChapterCount++
                    val hasBuy: Boolean = if(isComicBook) {
                        it.isContentDownload
                    } else {
                        // Comics use the per-chapter content flag, while other books ask the
                        // isChapterDownload hook.
                        isChapterDownload(book.bookId, it.uid)
                    }

                    if(hasBuy) {
                        downloadedChapterCount++
                    } else if(firstUnDownloadIdx == null) {
                        // Only the first downloadable chapter that is missing is recorded.
                        firstUnDownloadIdx = it.idx
                    }
                }
            }

            // Example: downloadable chapters 1 to 5 with 1 and 2 on disk give a missing index of
            // 3, so downloadedChapterIdx is 2. If nothing downloadable is missing, it is 0.
            offlineBook.downloadedChapterIdx = firstUnDownloadIdx?.let { idx -> idx - 1 } ?: 0
            offlineBook.downloadedChapterCount = downloadedChapterCount
            offlineBook.wholeChapterCount = wholeChapterCount

            if(offlineBook.canDownloadChapterCount > 0) {
                val percent = offlineBook.downloadedChapterCount * 100 / offlineBook.canDownloadChapterCount
                // 进度最多到99
                offlineBook.downloadPercent = min(percent, 99)
            }
        }

        // This is set even when there are no chapters, in which case it becomes 0 and the other
        // progress fields are left as they were.
        offlineBook.canDownloadChapterCount = canDownloadChapterCount
    }

    private fun initializeOfflineBook(offlineBook: OfflineBook?, bookId: String, offlineInMobile: Boolean,
                                      type: Int): OfflineBook {
        var offlineBookRet = offlineBook
        if(offlineBookRet == null) {
            offlineBookRet = OfflineBook()
            offlineBookRet.bookId = bookId
            offlineBookRet.type = type
        }

        offlineBookRet.downloadInMobile = offlineInMobile
        offlineBookRet.errorCount = 0
        // Resetting to 0 lets OfflineAction.SET move any existing row to 1 (waiting). For example,
        // a finished row in state 3 is queued again from the start.
        offlineBookRet.status = 0
        offlineBookRet.downloadedChapterIdx = 0
        offlineBookRet.downloadPercent = 0
        offlineBookRet.offlineTime = Date()

        return offlineBookRet
    }

    private fun offlineNormalBook(book: Book, offline: Boolean, offlineInMobile: Boolean) {
        val bookId = book.bookId

        WRLog.log(Log.INFO, TAG, "offline book bookId:$bookId offline:$offline")
        val offlineBook = if(offline) {
            // When offline is true, a record always exists afterwards, either reused or newly
            // created.
            initializeOfflineBook(getOfflineBook(bookId, 1), bookId, offlineInMobile, 1)
        } else {
            // A stop request only changes an existing record. If there is none, no status update
            // or broadcast happens.
            getOfflineBook(bookId, 1)
        }

        offlineBook?.run {
           // For a cancel, states 1 and 2 drop to 0, while 3, 4 and 5 stay as they are.
           updateOfflineStatus(this, bookId, 1, transformOfflineStatus(if(offline) OfflineAction.SET else OfflineAction.CANCEL, status))
        }
    }

    companion object {
        /**
         * Word count that is priced as 5 MiB in the data estimate.
         */
        private const val MAX_DOWNLOAD_WORD_COUNT_TXT = 2000000
        private const val sqlDeleteOfflineBookByBookIdAndType = "DELETE FROM OfflineBook WHERE OfflineBook.bookId = ?  AND OfflineBook.type = ? "
        private val sqlGetAllOfflineLecture = "SELECT " + OfflineLecture.getAllQueryFields() +
                " FROM OfflineLecture WHERE (status  =  0 OR status  =  1)"
        /**
         * A row qualifies if its error count is at most 3 or it was last claimed by another
         * process, and it is either unfinished or paused (status 4).
         */
        private val sqlGetNextOfflineBook = "SELECT " + OfflineBook.allQueryFields +
                " FROM OfflineBook WHERE (OfflineBook.errorCount <= 3 OR OfflineBook.pid < " + Process.myPid() +
                " OR OfflineBook.pid > " + Process.myPid() + ") AND (OfflineBook.downloadPercent < 100  OR OfflineBook.status = 4)"
        private val sqlGetOfflineBookByBookIdAndType = "SELECT " + OfflineBook.allQueryFields +
                " FROM OfflineBook WHERE OfflineBook.bookId = ?  AND OfflineBook.type = ? "
        private val sqlGetOfflineLecture = "SELECT " + OfflineLecture.getAllQueryFields() +
                " FROM OfflineLecture WHERE OfflineLecture.bookId = ?  AND OfflineLecture.userVid = ? "
        private val sqlGetTotalOfflineLecture = "SELECT " + OfflineLecture.getAllQueryFields() +
                " FROM OfflineLecture"
        private val sqlGetAllOfflineBooks = "SELECT " + OfflineBook.allQueryFields +
                " FROM OfflineBook WHERE OfflineBook.type = 1"

        // 可替换的回调，默认实现均为空操作或返回false
        internal var canBookFreeReading: ((Book?, BookExtra?) -> Boolean) = { _, _ -> false }
        internal var isChapterDownload: ((bookId: String, chapterUid: Int) -> Boolean) = { _, _ -> false }
        /**
         * These are internal vars, so code in the same module can swap in real checks.
         */
        internal var canDownload: (() -> Boolean) = { false }
        internal var addOfflineBook: ((offlineBook: OfflineBook) -> Unit) = { _ -> }
    }
}
