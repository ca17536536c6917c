/*
 * Manages offline download records for text books, TTS audio and lectures, kept in the OfflineBook
 * and OfflineLecture tables. Entry points such as offlineBooks and stopOfflineBooks build or load
 * a record, move its integer status through transformOfflineStatus and pass it to
 * updateOfflineStatus, which persists it, queues it with OfflineDownload and notifies BookService,
 * OfflineWatcher and the shelf timestamp. The download side pulls work through getNextOfflineBooks
 * and getOfflineLectures, which filter by status and, off WiFi, by bit 1 of intergrateAttr. The
 * syncDownloadProgress methods recompute progress counts in memory, checkNeedTip estimates mobile
 * data use, and getNextLoadLecture chains lecture lookups to choose the next reviews to load.
 */
package com.tencent.calvaza.offline.model

import android.util.Log
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.book.ChapterService
import com.tencent.calvaza.book.ReportService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.LectureVidRank
import com.tencent.calvaza.model.domain.OfflineBook
import com.tencent.calvaza.model.domain.OfflineLecture
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.offlineservice.model.BaseOfflineService
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.reader.storage.BookStorage
import com.tencent.calvaza.review.lecture.model.LectureReviewService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.tts.wxtts.WXPlayerUtils
import com.tencent.calvaza.util.GlobalUtil
import com.tencent.calvaza.util.WRLog
import java.util.Date
import moai.core.watcher.Watchers
import moai.feature.Features
import rx.Observable

/**
 * Members of BaseOfflineService are forwarded to impl by Kotlin delegation, so only the methods
 * below are implemented here.
 */
class OfflineService(impl: BaseOfflineService) : CalvaZaKotlinService(), BaseOfflineService by impl {

    enum class OfflineType {
        OFFLINE_IN_WIFI,//仅wifi下载
        OFFLINE_IN_MOBILE,//移动网络可下载
        FORBIDDEN_OFFLINE
    }

    companion object {
        /**
         * The three type codes are stored in the OfflineBook.type column and passed unchanged to
         * BookService and OfflineWatcher, so a row's type selects which queue updateOfflineStatus
         * adds it to.
         */
        const val OFFLINE_BOOK_TYPE = 1
        const val OFFLINE_LECTURE_TYPE = 2
        const val OFFLINE_TTS_TYPE = 3
        /**
         * 5 * 1024 * 1024 = 5,242,880 bytes.
         */
        const val MAX_DOWNLOAD_BOOK_SIZE = 1024 * 1024 * 5
        const val MAX_ERROR_COUNT = 3
        const val Min_DownLoad_Percent = 5

        // 估算流量时，文本书按每这么多字约 5M 计算
        private const val MAX_DOWNLOAD_WORD_COUNT_TXT = 1000 * 2000

        /**
         * A row is eligible when it is unfinished (downloadPercent < 100) and either has at most
         * MAX_ERROR_COUNT errors or was stamped by another process. A row that has failed more
         * than 3 times is therefore skipped only while its pid matches this process; after a
         * restart it becomes eligible again. The pid is read once, when the companion is
         * initialised.
         */
        private val sqlGetNextOfflineBook = "SELECT ${OfflineBook.allQueryFields} FROM OfflineBook" +
                " WHERE (OfflineBook.errorCount <= $MAX_ERROR_COUNT" +
                " OR OfflineBook.pid < ${android.os.Process.myPid()}" +
                " OR OfflineBook.pid > ${android.os.Process.myPid()})" +
                " AND OfflineBook.downloadPercent < 100 "

        private val sqlGetOfflineBookByBookIdAndType = "SELECT ${OfflineBook.allQueryFields} FROM OfflineBook" +
                " WHERE OfflineBook.bookId = ?  AND OfflineBook.type = ? "

        private val sqlGetOfflineLecture = "SELECT ${OfflineLecture.getAllQueryFields()} FROM OfflineLecture" +
                " WHERE OfflineLecture.bookId = ?  AND OfflineLecture.userVid = ? "

        /**
         * Unlike sqlGetAllOfflineLecture, this query has no status filter, so getAllOfflineLecture
         * returns every lecture row.
         */
        private val sqlGetTotalOfflineLecture = "SELECT ${OfflineLecture.getAllQueryFields()} FROM OfflineLecture"

        /**
         * Newest offlineTime first and LIMIT 1, so only the most recently set lecturer is
         * returned.
         */
        private const val sqlGetLatestOfflineLectureUserVid = "SELECT OfflineLecture.userVid FROM OfflineLecture" +
                " WHERE OfflineLecture.bookId = ? ORDER BY OfflineLecture.offlineTime DESC LIMIT 1"

        private const val sqlDeleteOfflineBookByBookIdAndType = "DELETE FROM OfflineBook WHERE OfflineBook.bookId = ?  AND OfflineBook.type = ? "

        private val sqlGetAllOfflineBooks = "SELECT ${OfflineBook.allQueryFields} FROM OfflineBook" +
                " WHERE OfflineBook.type = $OFFLINE_BOOK_TYPE"

        /**
         * Only lecture rows with status 0 or 1 are loaded; getOfflineLectures can still append a
         * WiFi filter before the ORDER BY.
         */
        private val sqlGetAllOfflineLecture = "SELECT ${OfflineLecture.getAllQueryFields()} FROM OfflineLecture" +
                " WHERE (status  =  0 OR status  =  1)"
    }

    /**
     * Returns a cold Observable; nothing is written until it is subscribed, and the work runs on
     * whatever scheduler the subscriber picks. Stopping (offline = false) skips the space check.
     */
    fun offlineBooks(books: List<Book>, lectureBooks: List<Book>, ttsBooks : List<Book>, offline: Boolean, offlineInMobile: Boolean): Observable<Boolean> {
        var canDownload = true
        if(offline){
            val internalFile = WRApplicationContext.sharedInstance().filesDir
            val freeSpace = internalFile.freeSpace
            // Downloading is allowed when free space exceeds the MinDownloadSpaceFeature
            // threshold, and also when freeSpace reports exactly 0. Otherwise the stream fails at
            // once with NoLeftSpaceException and no record is touched.
            canDownload = freeSpace > Features.get(MinDownloadSpaceFeature::class.java) as Int || freeSpace == 0L
            WRLog.log(Log.INFO, TAG, "freeSpace $freeSpace canDownload:${canDownload}")
            if(!canDownload)
                return Observable.error(NoLeftSpaceException())
        }
        WRLog.log(Log.INFO, TAG, "offlineBooks:$books lectures:$lectureBooks ttsBooks:$ttsBooks offline:$offline offlineInMobile:$offlineInMobile")
        // TTS books are processed before text books, each in its own map step, and both steps emit
        // true so the stream yields a single true.
        return Observable.just(true).map {
            ttsBooks.forEach {book -> offlineTTSBook(book, offline, offlineInMobile)}
            true
        }.map {
            books.forEach {book ->
                offlineNormalBook(book, offline, offlineInMobile)
                // Pauses one millisecond between text books; any exception from the sleep,
                // including interruption, is swallowed so the rest of the list is still processed.
                try {
                    Thread.sleep(1)
                } catch (e: Throwable) {
                }
            }
            true
        }
    }
    
    fun offlineLecture(bookId: String, offline: Boolean, vidRank: LectureVidRank, reviewId: String, downloadLecturers: List<String> = arrayListOf()): Observable<Boolean> {
        return Observable.fromCallable {
            var offlineLecture = getOfflineLecture(bookId, vidRank.vid)
            if (offlineLecture == null) {
                offlineLecture = OfflineLecture()
                offlineLecture.bookId = bookId
            }
            true
        }
    }

    /**
     * When setting, a fresh record is built instead of being loaded, so its status starts at 0 and
     * SET moves it to 1. When cancelling, only an existing row is read; with no row nothing is
     * written and no listener is notified.
     */
    private fun offlineNormalBook(book: Book, offline: Boolean, offlineInMobile: Boolean) {
        val bookId = book.bookId
        WRLog.log(Log.INFO, TAG, "offline book bookId:$bookId offline:$offline")
        val offlineBook = if (offline) {
            initializeOfflineBook(null, bookId, offlineInMobile, OFFLINE_BOOK_TYPE)
        } else {
            getOfflineBook(bookId, OFFLINE_BOOK_TYPE)
        }
        if (offlineBook != null) {
            val status = transformOfflineStatus(if (offline) OfflineAction.SET else OfflineAction.CANCEL, offlineBook.status)
            updateOfflineStatus(offlineBook, bookId, OFFLINE_BOOK_TYPE, status)
        }
    }

    /**
     * Same flow as offlineNormalBook, but the record uses OFFLINE_TTS_TYPE, so updateOfflineStatus
     * queues it through OfflineDownload.addOfflineTTS.
     */
    private fun offlineTTSBook(book: Book, offline: Boolean, offlineInMobile: Boolean) {
        val bookId = book.bookId
        WRLog.log(Log.INFO, TAG, "offline book bookId:$bookId offline:$offline")
        val offlineBook = if (offline) {
            initializeOfflineBook(null, bookId, offlineInMobile, OFFLINE_TTS_TYPE)
        } else {
            getOfflineBook(bookId, OFFLINE_TTS_TYPE)
        }
        if (offlineBook != null) {
            val status = transformOfflineStatus(if (offline) OfflineAction.SET else OfflineAction.CANCEL, offlineBook.status)
            updateOfflineStatus(offlineBook, bookId, OFFLINE_TTS_TYPE, status)
        }
    }

    fun offlineBook(book: Book, offline: Boolean): Observable<Boolean> {
        return offlineBooks(listOf(book),arrayListOf(), arrayListOf(), true, offline)
    }

    /**
     * Stops by reusing offlineBooks with offline = false, which loads existing rows and applies
     * CANCEL, moving status 1 or 2 back to 0.
     */
    fun stopOfflineBooks(books: List<Book>, lectureBooks: List<Book> = arrayListOf(),  ttsBooks : List<Book> = arrayListOf()): Observable<Boolean> {
        return offlineBooks(books, lectureBooks, ttsBooks, false, false)
    }

    fun stopOfflineBook(book: Book): Observable<Boolean> {
        return stopOfflineBooks(listOf(book))
    }

    /**
     * Changes the passed vidRank in place, setting offlineStatus to 0 and clearing
     * downloadingReviewIds, and only when the Observable is subscribed.
     */
    fun stopOfflineLecturer(bookId: String, vidRank: LectureVidRank): Observable<Boolean> {
        return Observable.fromCallable {
            getOfflineLecture(bookId, vidRank.vid)
            vidRank.vid
            vidRank.offlineStatus = 0
            vidRank.downloadingReviewIds = emptyList()
            true
        }
    }

    /**
     * The syncDownloadProgress methods change an OfflineBook only in memory; this call writes all
     * of the record's fields to the database.
     */
    fun updateOffline(offlineBook: OfflineBook) {
        offlineBook.updateOrReplaceAll(writableDatabase)
    }

    /**
     * Resets every progress field, errorCount and status to 0, and sets offlineTime to now. Since
     * queries sort by offlineTime descending, a book that is set again moves to the front of the
     * download order.
     */
    private fun initializeOfflineBook(offlineBook: OfflineBook?, bookId: String, offlineInMobile: Boolean, type: Int): OfflineBook {
        var offlineBook = offlineBook
        if (offlineBook == null) {
            offlineBook = OfflineBook()
            offlineBook!!.bookId = bookId
            offlineBook.type = type
        }
        offlineBook.downloadInMobile = offlineInMobile
        offlineBook.errorCount = 0
        offlineBook.status = 0
        offlineBook.downloadedChapterIdx = 0
        offlineBook.downloadPercent = 0
        offlineBook.offlineTime = Date()
        return offlineBook
    }

    /**
     * After the row is deleted, the book's status is reported as 0 to BookService and
     * OfflineWatcher, the same value CLEAN produces in transformOfflineStatus.
     */
    fun deleteOfflineByBookIdAndType(bookId: String, type: Int) {
        writableDatabase.execSQL(sqlDeleteOfflineBookByBookIdAndType, arrayOf(bookId, type.toString()))
        WRKotlinService.of(BookService::class.java).updateBookOfflineStatus(bookId, type, 0)
        Watchers.of(OfflineWatcher::class.java).bookOfflineStatusChange(bookId, type, 0)
        com.tencent.calvaza.modulecontext.ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
    }

    /**
     * True for status 0, status 5 (the state ERROR leads to) and a missing status; these are the
     * states from which SET starts a download in transformOfflineStatus.
     */
    fun isCanOffline(status: Int?): Boolean {
        return status == 0 || status == 5 || status == null
    }

    /**
     * Reads only the first matching row; returns null when nothing matches or the cursor is null.
     * The cursor is closed by use.
     */
    fun getOfflineBook(bookId: String, type: Int): OfflineBook? {
        val cursor = readableDatabase.rawQuery(sqlGetOfflineBookByBookIdAndType, arrayOf(bookId, type.toString()))
        var offlineBook: OfflineBook? = null
        cursor?.use {
            if (it.moveToFirst()) {
                offlineBook = OfflineBook()
                offlineBook!!.convertFrom(it)
            }
        }
        return offlineBook
    }

    /**
     * Same lookup pattern as getOfflineBook, keyed by book and lecturer vid, and returns null when
     * no row exists.
     */
    fun getOfflineLecture(bookId: String, userVid: String): OfflineLecture? {
        val cursor = readableDatabase.rawQuery(sqlGetOfflineLecture, arrayOf(bookId, userVid))
        var offlineLecture: OfflineLecture? = null
        cursor?.use { cursor1 ->
            if (cursor1.moveToFirst()) {
                offlineLecture = OfflineLecture()
                offlineLecture!!.convertFrom(cursor1)
            }
        }
        return offlineLecture
    }

    /**
     * The lecturer of the book's most recently set offline lecture; empty when none of the book's
     * lectures is offline.
     */
    fun getLatestOfflineLectureUserVid(bookId: String): String {
        // A NULL userVid column and a null cursor also both produce the empty string.
        return readableDatabase.rawQuery(sqlGetLatestOfflineLectureUserVid, arrayOf(bookId))?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: ""
    }

    /**
     * Runs on the background scheduler and returns without change when the book has no text
     * offline row. The recomputed values are not written here.
     */
    fun syncDownloadProgress(book: Book) {
        WRSchedulers.back {
            val bookId = book.bookId
            val offlineBook = getOfflineBook(bookId, OFFLINE_BOOK_TYPE) ?: return@back
            syncDownloadProgress(book, offlineBook)
        }
    }

    /**
     * Walks every chapter from index 0 and counts only chapters that are free, or all chapters
     * when the book can be read free with membership. For example, 10 such chapters with 7
     * downloaded gives downloadPercent 70, while 10 of 10 gives min(100, 99) = 99, so this method
     * never reports 100.
     */
    fun syncDownloadProgress(book: Book, offlineBook: OfflineBook) {
        WRLog.log(Log.DEBUG, TAG, "syncDownloadProgress: $offlineBook")
        val isComic = BookHelper.isComicBook(book)
        var canDownloadChapterCount = 0
        val preloadStateList = WRKotlinService.of(ChapterService::class.java).getPreloadStateListFromIdx(offlineBook.bookId, 0, Int.MAX_VALUE)
        if(preloadStateList != null && preloadStateList.size > 0) {
            var wantStartDownloadIdx: Int? = null
            var downloadedChapterCount = 0
            preloadStateList.forEach {
                if(!BookHelper.isChapterCostMoney(book, it.idx, it.price, it.isPaid) || MemberShipPresenter.canBookFreeReading(book)) {
                    canDownloadChapterCount++
                    if (if (isComic) it.isContentDownload else BookStorage.sharedInstance().isChapterDownload(book.bookId, it.uid)) {
                        downloadedChapterCount++
                    } else if (wantStartDownloadIdx == null) {
                        wantStartDownloadIdx = it.idx
                    }
                }
            }
            // downloadedChapterIdx is the index just before the first countable chapter not yet
            // downloaded, e.g. 4 when chapter 5 is the first missing one, and 0 when nothing is
            // missing.
            var downloadedChapterIdx: Int = 0
            if (wantStartDownloadIdx == null) {
                downloadedChapterIdx = 0
            } else {
                downloadedChapterIdx = wantStartDownloadIdx!! - 1
            }
            offlineBook.downloadedChapterIdx = downloadedChapterIdx
            offlineBook.downloadedChapterCount = downloadedChapterCount
            offlineBook.wholeChapterCount = preloadStateList!!.size
            // With no countable chapters the previous downloadPercent is kept, but
            // canDownloadChapterCount is still set to 0 below.
            if (canDownloadChapterCount > 0) {
                offlineBook.downloadPercent = Math.min(offlineBook.downloadedChapterCount * 100 / canDownloadChapterCount, 99)
            }
        }
        offlineBook.canDownloadChapterCount = canDownloadChapterCount
    }

    /**
     * TTS version of syncDownloadProgress: it covers only a window of chapters around the last
     * listened position instead of the whole book. When there is no local audio progress, uid -1
     * is looked up and the index falls back to 0, so the window starts at index -1.
     */
    fun syncDownloadProgressTTS(book: Book, offlineBook: OfflineBook) {
        WRLog.log(Log.DEBUG, TAG, "syncDownloadProgress: $offlineBook")
        val localAudioProgress = WRKotlinService.of(ReportService::class.java).getLocalAudioProgress(book.bookId)
        val lastListenChapterUid = localAudioProgress?.chapterUid
        val lastListenChapter = WRKotlinService.of(ChapterService::class.java).getChapter(book.bookId, lastListenChapterUid ?: -1)
        val lastListenChapterIdx = lastListenChapter?.chapterIdx ?: 0
        WRLog.log(Log.DEBUG, TAG, "lastListenChapterUid:$lastListenChapterUid,lastListenChapterIdx:$lastListenChapterIdx")
        var canDownloadChapterCount = 0
        // 从上次收听章节的前一章起取 50 章，跳过字数过少、无句子以及封面、版权信息章节
        val preloadStateList = WRKotlinService.of(ChapterService::class.java)
                .getPreloadStateListFromIdx(offlineBook.bookId, lastListenChapterIdx - 1, 50)
                ?.filter {
                    // Each preload entry triggers its own chapter lookup; a chapter that cannot be
                    // found is dropped from the window.
                    val chapter = WRKotlinService.of(ChapterService::class.java).getChapter(book.bookId, it.uid)
                    chapter != null && chapter.wordCount > 10
                            && !GlobalUtil.sentenceEmpty.contains("${book.bookId}-${it.uid}")
                            && !(chapter.chapterIdx == 1 && chapter.chapterUid == 1 && chapter.title == "封面")
                            && !(chapter.chapterIdx == 2 && chapter.chapterUid == 2 && chapter.title == "版权信息")
                }
        // wholeChapterCount is set from the filtered list, so it counts at most the 50 window
        // chapters that remain after filtering, not the whole book.
        if (preloadStateList != null && preloadStateList.isNotEmpty()) {
            var wantStartDownloadIdx: Int? = null
            var downloadedChapterCount = 0
            var downloadedChapterIdx = 0
            preloadStateList.forEach {
                if (!BookHelper.isChapterCostMoney(book, it.idx, it.price, it.isPaid) || MemberShipPresenter.canBookFreeReading(book)) {
                    canDownloadChapterCount++
                    if (WXPlayerUtils.hasDownload(book.bookId, it.uid)) {
                        downloadedChapterCount++
                        downloadedChapterIdx = it.idx
                    } else if (wantStartDownloadIdx == null) {
                        wantStartDownloadIdx = it.idx
                    }
                }
            }
            if (wantStartDownloadIdx != null) {
                downloadedChapterIdx = wantStartDownloadIdx!! - 1
            }
            offlineBook.downloadedChapterIdx = downloadedChapterIdx
            offlineBook.downloadedChapterCount = downloadedChapterCount
            offlineBook.wholeChapterCount = preloadStateList.size
            if (canDownloadChapterCount > 0) {
                offlineBook.downloadPercent = Math.min(offlineBook.downloadedChapterCount * 100 / canDownloadChapterCount, 99)
            }
        }
        offlineBook.canDownloadChapterCount = canDownloadChapterCount
    }

    /** 估算非 WiFi 下离线这些书要消耗的流量（字节），WiFi 下返回 0 */
    fun checkNeedTip(books: List<Book>, lectureBooks: List<Book>, reCal: Boolean): Observable<Long> {
        // On WiFi the estimate is always 0 bytes, and lecture books always give Long.MAX_VALUE
        // because their size is not estimated.
        if (NetworkUtil.isWifiConnected()) {
            return Observable.just(0L)
        }
        WRLog.log(Log.INFO, TAG, "checkNeedTips books:$books lectures:$lectureBooks reCal:$reCal")
        if (lectureBooks.isNotEmpty()) {
            return Observable.just(java.lang.Long.MAX_VALUE)
        }
        val needSyncBookId = ArrayList<String>()
        var totalBookSize = 0
        var totalBookWords = 0
        // EPUB books add their bookSize in bytes; other books add their word count. A book
        // reporting both 0 words and 0 size is treated as unknown and triggers a network refresh.
        for (book in books) {
            if (BookHelper.isEPUB(book)) {
                totalBookSize += book.bookSize
            } else {
                totalBookWords += book.totalWords.toInt()
            }
            if (book.totalWords == 0L && book.bookSize == 0) {
                needSyncBookId.add(book.bookId)
            }
        }
        WRLog.log(Log.INFO, TAG, "totalBookSize: $totalBookSize totalBookWords:$totalBookWords needSyncBookId:$needSyncBookId")
        if (needSyncBookId.size == 0) {
            // Text is estimated at 5 MiB per 2,000,000 words: 1,000,000 words gives 0.5 *
            // 5,242,880 = 2,621,440 bytes, added to the EPUB byte total. The Int sums can wrap to
            // a negative value, which the next check replaces with Long.MAX_VALUE.
            var totalBookCapacity = totalBookSize + (totalBookWords.toFloat() / MAX_DOWNLOAD_WORD_COUNT_TXT * 5 * 1024 * 1024).toLong()
            totalBookCapacity = if (totalBookCapacity >= 0) {
                totalBookCapacity
            } else {
                //溢出保护
                java.lang.Long.MAX_VALUE
            }
            WRLog.log(Log.INFO, TAG, "consume $totalBookCapacity byte")
            return Observable.just(totalBookCapacity)
        }
        // Book info is fetched from the network once; the books are updated in place with
        // cloneFrom and the estimate is rerun with reCal = true. If a book is still unknown on
        // that second pass, the result is Long.MAX_VALUE, so the recursion stops after one retry.
        if (!reCal) {
            return WRKotlinService.of(BookService::class.java).getNetworkBookInfo(*needSyncBookId.toTypedArray())
                    .subscribeOn(WRSchedulers.background())
                    .toList()
                    .flatMap {
                        for (book in books) {
                            for (networkBook in it) {
                                if (book.bookId == networkBook.bookId) {
                                    book.cloneFrom(networkBook)
                                }
                            }
                        }
                        checkNeedTip(books, lectureBooks, true)
                    }
        }
        return Observable.just(java.lang.Long.MAX_VALUE)
    }

    /**
     * Has a side effect: each returned row is stamped with the current pid and written back. Rows
     * are kept only if their status is 1 or 2, checked through the OfflineService instance from
     * WRKotlinService.
     */
    fun getNextOfflineBooks(): List<OfflineBook> {
        val builder = StringBuilder(sqlGetNextOfflineBook)
        if (!NetworkUtil.isWifiConnected()) {
            // Off WiFi only rows with bit 1 of intergrateAttr set are returned.
            builder.append(" AND OfflineBook.intergrateAttr & 1 > 0 ")
        }
        builder.append(" ORDER BY OfflineBook.offlineTime DESC")
        val cursor = readableDatabase.rawQuery(builder.toString(), arrayOf())
        val res = ArrayList<OfflineBook>()
        cursor?.use {
            if (it.moveToFirst()) {
                do {
                    val offlineBook = OfflineBook()
                    offlineBook.convertFrom(it)
                    if (WRKotlinService.of(OfflineService::class.java).isOfflining(offlineBook.status)) {
                        offlineBook.pid = android.os.Process.myPid()
                        offlineBook.updateOrReplace(writableDatabase)
                        res.add(offlineBook)
                    }
                } while (it.moveToNext())
            }
        }
        return res
    }

    /**
     * First resolves a (lecturer vid, reviewId) pair: an explicit reviewId is used as given; with
     * no vid, the play record's reviewId is used with an empty vid; otherwise the lecturer's
     * record for the book supplies the reviewId.
     */
    fun getNextLoadLecture(bookId: String, userVid: String, reviewId: String, count: Int): Observable<Pair<LectureVidRank?, List<ReviewWithExtra>>> {
        return (
            if (reviewId.isBlank()) {
                if (userVid.isBlank()) {
                    Observable.fromCallable {
                        val record = WRKotlinService.of(LectureReviewService::class.java).getLecturePlayRecord(bookId)
                        return@fromCallable Pair("", record?.reviewId ?: "")
                    }
                } else {
                    WRKotlinService.of(LectureReviewService::class.java).getBookLectureRecord(bookId, userVid).map { Pair(userVid, it.second) }
                }
            } else {
                Observable.just(Pair(userVid, reviewId))
            }
        ).flatMap {lecturerReviewIdPair ->
            WRKotlinService.of(LectureReviewService::class.java).getBookLectureRankMap2(bookId).flatMap {vid2Rank->
                val vidRateLevel = vid2Rank[lecturerReviewIdPair.first] ?: vid2Rank.toList().sortedBy {  (_, vidRank) -> vidRank.rank }.firstOrNull() ?.second
                if (vidRateLevel != null && lecturerReviewIdPair.second.isBlank()) {
                    WRKotlinService.of(LectureReviewService::class.java).loadFirstBookLectureReview(bookId, vidRateLevel.vid).map {
                        Pair(vidRateLevel, it?.reviewId)
                    }
                } else {
                    Observable.just(Pair(vidRateLevel, lecturerReviewIdPair.second))
                }
            }
        }.flatMap {vidRankReviewIdPair ->
            val targetReviewId = vidRankReviewIdPair.second ?: ""
            WRLog.log(Log.INFO, TAG, "get next load lecture bookId: $bookId, reviewId: $targetReviewId, vidRank: ${vidRankReviewIdPair.first}")
            // With no lecturer or no target review the result is (null, empty list), and nothing
            // is loaded.
            if (vidRankReviewIdPair.first == null || targetReviewId.isEmpty()) {
                Observable.just(Pair(null, emptyList())) } else {
                WRKotlinService.of(LectureReviewService::class.java).getBookLectureReviewListFromDB(bookId, targetReviewId, count).flatMap {
                    // Reviews are read from the database first. The network is used only when none
                    // are stored or the first stored lectureIdx is below the lecturer's
                    // totalCount; otherwise the stored list is returned.
                    if (it.isEmpty() || (it.first().reviewLectureExtra.lectureIdx < vidRankReviewIdPair.first!!.totalCount)) {
                        // greaterThan holds when the first and last lectureIdx differ by exactly
                        // the list size, e.g. first 10, last 7, three items gives 10 - 7 == 3. The
                        // loading then continues from the first index for the remaining count -
                        // size items.
                        val greaterThan = (!it.isEmpty()) && (it.first().reviewLectureExtra.lectureIdx - it.last().reviewLectureExtra.lectureIdx == it.size)
                        val attachmentLectureIdx = it.firstOrNull()?.reviewLectureExtra?.lectureIdx
                        val isFullDownLoad = it.lastOrNull()?.reviewLectureExtra?.lectureIdx
                        (if (isFullDownLoad == null && attachmentLectureIdx == null) {
                            WRKotlinService.of(LectureReviewService::class.java).loadBookLectureReviews(bookId, targetReviewId, count)
                        } else if (greaterThan && attachmentLectureIdx != null) {
                            WRKotlinService.of(LectureReviewService::class.java).loadLectureReviewsMore(bookId, vidRankReviewIdPair.first!!.vid, attachmentLectureIdx, count - it.size, true)
                        } else {
                            // Otherwise loading starts from the last stored lectureIdx, or from 1
                            // when there is none, and asks for the full count.
                            WRKotlinService.of(LectureReviewService::class.java).loadLectureReviewsMore(bookId, vidRankReviewIdPair.first!!.vid, isFullDownLoad ?: 1, count, true)
                        }).flatMap {
                            // After any network load, book info is refreshed and the list is read
                            // again from the database, so the result always comes from stored
                            // rows.
                            WRKotlinService.of(BookService::class.java).loadBookInfo(bookId)
                        }.flatMap {
                            WRKotlinService.of(LectureReviewService::class.java).getBookLectureReviewListFromDB(bookId, targetReviewId, count)
                        }
                    } else
                        Observable.just(it)
                }.map {
                    Pair(vidRankReviewIdPair.first, it)
                }
            }
        }
    }

    /**
     * Off WiFi only rows with bit 1 of intergrateAttr set are read. A lecture is kept only when at
     * least one of its downloadReviewIds still needs downloading, and a null id list drops the
     * lecture.
     */
    fun getOfflineLectures(): MutableList<OfflineLecture> {
        val builder = StringBuilder(sqlGetAllOfflineLecture)
        if (!NetworkUtil.isWifiConnected()) {
            builder.append(" AND OfflineLecture.intergrateAttr & 1 > 0 ")
        }
        builder.append(" ORDER BY OfflineLecture.offlineTime DESC")
        val offlineLectures = readableDatabase.rawQuery(builder.toString(), arrayOf())?.use {
            val authors = ArrayList<OfflineLecture>()
            if (it.moveToFirst()) {
                do {
                    val offlineLecture = OfflineLecture()
                    offlineLecture.convertFrom(it)
                    authors.add(offlineLecture)
                } while (it.moveToNext())
            }
            return@use authors
        } ?: ArrayList()
        return offlineLectures.filter { it.downloadReviewIds?.any {reviewId-> OfflineLectureService.isNeedDownload(reviewId)}?:false }.toMutableList()
    }

    /**
     * A null offlineBook skips the write and the queueing, but BookService, OfflineWatcher and
     * SHELF_UPDATE_TIME are still updated with the given status.
     */
    fun updateOfflineStatus(offlineBook: OfflineBook?, bookId : String, type: Int, status: Int) {
        offlineBook?.let {
                offlineBook.status = status
                offlineBook.updateOrReplace(writableDatabase)
                if (type == OFFLINE_TTS_TYPE) {
                    OfflineDownload.addOfflineTTS(offlineBook)
                } else {
                    OfflineDownload.addOfflineBook(offlineBook)
                }
        }
        WRKotlinService.of(BookService::class.java).updateBookOfflineStatus(bookId, type, status)
        Watchers.of(OfflineWatcher::class.java).bookOfflineStatusChange(bookId, type, status)
        ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
    }

    /**
     * Returns only text book rows (type 1). Reading has a side effect: each row is stamped with
     * the current pid and written back with updateOrReplaceAll.
     */
    fun getAllOfflineBook(): MutableList<OfflineBook> =
            readableDatabase.rawQuery(sqlGetAllOfflineBooks, arrayOf())?.use {
                val res = ArrayList<OfflineBook>()
                if (it.moveToFirst()) {
                    do {
                        val offlineBook = OfflineBook()
                        offlineBook.convertFrom(it)
                        offlineBook.pid = android.os.Process.myPid()
                        offlineBook.updateOrReplaceAll(writableDatabase)
                        res.add(offlineBook)
                    } while (it.moveToNext())
                }
                return@use res
            } ?: ArrayList()

    /**
     * Status 3 or 4 are the two states that END leads to in transformOfflineStatus.
     */
    fun isOfflined(status: Int?): Boolean {
        return status == 3 || status == 4
    }

    /**
     * Status 1 (after SET) or 2 (after START) count as in progress, and getNextOfflineBooks keeps
     * only these.
     */
    fun isOfflining(status: Int?): Boolean {
        return status == 1 || status == 2
    }

    /**
     * Returns every lecture row regardless of status or network, and an empty list when the cursor
     * is null.
     */
    fun getAllOfflineLecture(): MutableList<OfflineLecture> {
        val offlier = readableDatabase.rawQuery(sqlGetTotalOfflineLecture, arrayOf())?.use {
            val offlineLectures = ArrayList<OfflineLecture>()
            if (it.moveToFirst()) {
                do {
                    val offlineLecture = OfflineLecture()
                    offlineLecture.convertFrom(it)
                    offlineLectures.add(offlineLecture)
                } while (it.moveToNext())
            }
            return@use offlineLectures
        } ?: ArrayList()
        return offlier
    }

    // 根据离线操作计算新的离线状态
    fun transformOfflineStatus(offlineAction: OfflineAction, status: Int, offlineInMobile: Boolean = true): Int {
        // SET moves 0 or 5 to 1, START moves 1 to 2, END moves 2 to 3 or 4, ERROR moves 2 to 5,
        // and CANCEL moves 1 or 2 to 0. CLEAN resets 1 to 5 to 0, any other pair keeps its status,
        // and an unknown status always becomes 0. For example, status 2 with END gives 3 under the
        // default offlineInMobile = true and 4 when false is passed.
        return when (status) {
            0 -> if (offlineAction == OfflineAction.SET) 1 else status
            1 -> when (offlineAction) {
                OfflineAction.CANCEL -> 0
                OfflineAction.START -> 2
                OfflineAction.CLEAN -> 0
                else -> status
            }
            2 -> when (offlineAction) {
                OfflineAction.CANCEL -> 0
                OfflineAction.END -> if (offlineInMobile) 3 else 4
                OfflineAction.ERROR -> 5
                OfflineAction.CLEAN -> 0
                else -> status
            }
            3 -> {
                if(offlineAction == OfflineAction.CLEAN) 0 else status
            }
            4 -> {
                if(offlineAction == OfflineAction.CLEAN) 0 else status
            }
            5 -> when (offlineAction) {
                OfflineAction.SET -> 1
                OfflineAction.CLEAN -> 0
                else -> status
            }
            else -> 0
        }
    }
}
