/*
 * Tracks offline reading rows in a memory cache keyed by book id, and downloads offline books
 * batch by batch. startDownloadBook reloads a book's row from the offline store and checks that it
 * may still download. On the first run it syncs book info, the chapter list and reader tips. Each
 * run then picks a batch of undownloaded, readable chapters from the stored index and passes them
 * to downloadChapter, which stores progress and notifies OfflineDownloadWatcher. It then calls
 * itself with runTime + 1 until its run budget is used up, and after that hands over to
 * downloadNextOfflineBook. Failures raise errorCount, and after three failures the row moves to
 * the error status.
 */
package com.tencent.calvaza.offline.model

import android.util.Log
import androidx.compose.runtime.internal.StabilityInferred
import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.tencent.calvaza.book.isComic
import com.tencent.calvaza.book.domain.ReaderTips
import com.tencent.calvaza.bookdownloadservice.model.BookDownloadRequest
import com.tencent.calvaza.bookdownloadservice.model.BookDownloadServiceInterface
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.chapter.domain.ChapterListInterface
import com.tencent.calvaza.chapter.domain.LoadingProgress
import com.tencent.calvaza.chapterservice.model.ChapterService
import com.tencent.calvaza.commonwatcher.ShelfWatcher
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.OfflineBook
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.offlineservice.domain.DownloadInfo
import com.tencent.calvaza.offlineservice.exception.SyncBookChapterException
import com.tencent.calvaza.offlineservice.watcher.OfflineDownloadWatcher
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.storage.BookStorage
import com.tencent.calvaza.storage.ReaderSQLiteStorage
import com.tencent.calvaza.storage.ReaderStorage
import com.tencent.calvaza.util.WRLog
import java.util.concurrent.TimeUnit
import kotlin.math.min
import moai.core.watcher.Watchers
import moai.rx.TransformerShareTo
import retrofit2.HttpException
import rx.Observable
import rx.functions.Func3

@StabilityInferred(parameters = 0)
object OfflineDownload : OfflineDownloadInterface {
    private const val TAG = "OfflineDownload"

    /**
     * Guava cache with no size or expiry bound, so entries stay until invalidated. It holds the
     * type 1 rows that loadAllOfflineStatus reads, plus whatever addOfflineBook is given.
     */
    private val offlineBookCache: Cache<String, OfflineBook> = CacheBuilder.newBuilder().build()


    /**
     * The book must already be in the local database, because the non-null assertion throws
     * otherwise. The returned stream emits the download service's progress.
     */
    private fun downloadChapter(bookId: String, chapterUids: List<Int>): Observable<LoadingProgress> {
        val book = WRKotlinService.of(BookService::class.java).getBookInfoFromDB(bookId)
        val type = ReaderStorage.type(book!!.format)
        // Only non-comic books get a reader SQLite entry, created with the book's current version,
        // before their chapters are requested.
        if (!book.isComic) {
            val bookVersion = WRKotlinService.of(BookService::class.java).getBookCurrentVersion(book)
            ReaderSQLiteStorage.sharedInstance()!!.createBook(bookId, "", bookVersion, type)
        }
        val bookDownloadRequest = BookDownloadRequest(bookId, chapterUids.toMutableList(), "", false, type)
        bookDownloadRequest.isOffline = true
        // doOnError only logs the book and chapter ids; the error still reaches the subscriber.
        return (ServiceHolder.bookDownloadService() as BookDownloadServiceInterface).download(bookDownloadRequest, null, true).doOnError {
            WRLog.log(Log.ERROR, TAG, "offline download failed, bookId:" + bookId + " chapteUids:" + chapterUids, it)
        }
    }

    /**
     * The reported percent is raised to at least 1, so the 0 sent at the start of the first-run
     * sync reaches watchers as 1.
     */
    private fun notifyBookDownloadProgress(offlineBook: OfflineBook, percent: Int = offlineBook.downloadPercent) {
        Watchers.of(OfflineDownloadWatcher::class.java).bookDownloadProgress(offlineBook.bookId, offlineBook.type, percent.coerceAtLeast(1))
    }

    override fun addOfflineBook(offlineBook: OfflineBook) {
        offlineBookCache.put(offlineBook.bookId, offlineBook)
    }

    /**
     * TTS offline rows (type [OfflineService.OFFLINE_TTS_TYPE]) are kept apart from the book
     * queue's rows, keyed by bookId, so a book can be offline for reading and for TTS at once.
     */
    private val offlineTTSCache: Cache<String, OfflineBook> = CacheBuilder.newBuilder().build()

    fun addOfflineTTS(offlineBook: OfflineBook) {
        offlineTTSCache.put(offlineBook.bookId, offlineBook)
    }

    /**
     * When there is no network nothing is queued, so the chain only resumes if something calls
     * this again later.
     */
    override fun downloadNextOfflineBook() {
        if (NetworkUtil.isNetworkConnected()) {
            OfflineBookDownload.downloadNext()
        }
    }

    override fun getOfflineBook(bookId: String): OfflineBook? {
        return offlineBookCache.getIfPresent(bookId)
    }

    /**
     * The TTS offline row of a book (type [OfflineService.OFFLINE_TTS_TYPE]), read from the store;
     * null when the book was never set offline for TTS.
     */
    fun getOfflineTTS(bookId: String): OfflineBook? {
        // On a cache miss this falls back to the offline service's stored row. The row found there
        // is not put into the cache.
        return offlineTTSCache.getIfPresent(bookId)
            ?: ServiceHolder.offlineService().getOfflineBook(bookId, OfflineService.OFFLINE_TTS_TYPE)
    }

    /**
     * The vid of the lecturer whose lecture of this book was set offline most recently; empty when
     * none of the book's lectures is offline.
     */
    fun getLectureUserVid(bookId: String): String {
        return WRKotlinService.of(OfflineService::class.java).getLatestOfflineLectureUserVid(bookId)
    }

    /**
     * The book's most recently set offline lecture, whichever lecturer it is by.
     */
    fun getOfflineLecture(bookId: String): com.tencent.calvaza.model.domain.OfflineLecture? {
        // An empty vid means no lecture is offline, so this returns null without querying for the
        // lecture itself.
        return getLectureUserVid(bookId).takeIf { it.isNotEmpty() }?.let { getOfflineLecture(bookId, it) }
    }

    /**
     * The offline lecture of the book by the given lecturer.
     */
    fun getOfflineLecture(bookId: String, userVid: String): com.tencent.calvaza.model.domain.OfflineLecture? {
        return WRKotlinService.of(OfflineService::class.java).getOfflineLecture(bookId, userVid)
    }

    /**
     * Makes one comic chapter's content local. With [skipIfDownloaded], a chapter whose content is
     * already stored emits true at once; otherwise the chapter is fetched and true is emitted once
     * the download completes. Download errors go to the subscriber.
     */
    fun loadComicChapterContent(bookId: String, chapterUid: Int, skipIfDownloaded: Boolean): Observable<Boolean> {
        return Observable.fromCallable {
            // When skipIfDownloaded is false, the content check short-circuits and is not run, so
            // the chapter is always fetched. toList waits for every progress emission before
            // mapping to a single true.
            skipIfDownloaded && WRKotlinService.of(ChapterService::class.java).isComicContentDownload(bookId, chapterUid)
        }.flatMap { downloaded ->
            if (downloaded) {
                Observable.just(true)
            } else {
                downloadChapter(bookId, listOf(chapterUid)).toList().map { true }
            }
        }
    }

    override fun invalidateAllOffline(offlineType: Int) {
        // Only type 1 clears the cache; any other type is ignored here.
        if (offlineType == 1) {
            offlineBookCache.invalidateAll()
        }
    }

    override fun invalidateOfflineBook(bookId: String) {
        offlineBookCache.invalidate(bookId)
    }

    override fun loadAllOfflineStatus() {
        // Rows are added on top of what is already cached, because the cache is not cleared first.
        // The shelf is only told to refresh when at least one row is cached.
        Observable.fromCallable {
            val current = System.currentTimeMillis()
            for (offlineBook in ServiceHolder.offlineService().allOfflineBook) {
                if (offlineBook.type == 1) {
                    offlineBookCache.put(offlineBook.bookId, offlineBook)
                }
            }
            val diff = System.currentTimeMillis() - current
            WRLog.log(Log.INFO, TAG, "offlineBookCache:" + offlineBookCache.size() + "  cost:" + diff + "ms")
            if (offlineBookCache.size() > 0) {
                Watchers.of(ShelfWatcher::class.java).updateShelfOfflineStatus()
            }
            diff
        }.compose(TransformerShareTo("loadAllOfflineStatus")).doOnError {
            WRLog.log(Log.ERROR, TAG, "loadAllOfflineStatus error", it)
        }.subscribeOn(WRSchedulers.background()).onErrorResumeNext { Observable.empty<Long>() }.subscribe()
    }

    override fun startDownloadBook(offlineBook: OfflineBook, runTime: Int): Observable<Boolean> {
        val s = "{bookId=" + offlineBook.bookId + ",type=" + offlineBook.type + ",total=" +
                offlineBook.wholeChapterCount + ",canload:" + offlineBook.canDownloadChapterCount + ",loaded=" +
                offlineBook.downloadedChapterCount + ",index=" + offlineBook.downloadedChapterIdx + "}"
        WRLog.log(Log.DEBUG, TAG, "startDownloadBook: " + s + "," + runTime + " ")
        // A row without a bookId yields an empty stream, so nothing downloads and no next book is
        // started.
        val bookId = offlineBook.bookId ?: return Observable.empty()
        // cloneFrom copies the stored row into offlineBook, so all checks below see stored state.
        // If any check fails, the chain completes empty and the retry and hand-over step at the
        // end never runs. Mobile data is used only when downloadInMobile is set.
        return Observable.just(runTime).filter {
            val dbOfflineBook = ServiceHolder.offlineService().getOfflineBook(bookId, offlineBook.type)
            if (dbOfflineBook != null) {
                offlineBook.cloneFrom(dbOfflineBook)
            }
            return@filter (ServiceHolder.offlineService().isOfflining(offlineBook.status) &&
                    offlineBook.downloadPercent != 100 &&
                    offlineBook.errorCount <= 3 &&
                    (!NetworkUtil.isMobileConnected() || offlineBook.downloadInMobile))
        }.flatMap {
            // Only the first run (runTime 0) syncs book data; later runs go straight to choosing
            // chapters.
            if (it == null || it != FIRST_DOWNLOAD_PRE_BOOK)
                Observable.just(true)
            else {
                WRLog.log(Log.INFO, TAG, "sync book chapter " + bookId)
                notifyBookDownloadProgress(offlineBook, 0)
                // zip waits for all three requests. A non-null book is saved and its progress
                // synced before the START transition is stored.
                Observable.zip(
                        WRKotlinService.of(BookService::class.java).getNetworkBookInfo(bookId),
                        WRKotlinService.of(ChapterService::class.java).loadBookChapterList(bookId),
                        WRKotlinService.of(BookService::class.java).syncReaderTips(bookId, "download"),
                        Func3 { book: Book?, _: ChapterListInterface, _: ReaderTips ->
                            if (book != null) {
                                WRKotlinService.of(BookService::class.java).saveBook(book)
                                ServiceHolder.offlineService().syncDownloadProgress(book, offlineBook)
                            }
                            val transformOfflineStatus = ServiceHolder.offlineService().transformOfflineStatus(OfflineAction.START, offlineBook.status)
                            ServiceHolder.offlineService().updateOfflineStatus(offlineBook, bookId, 1, transformOfflineStatus)
                            notifyBookDownloadProgress(offlineBook)
                            return@Func3 true
                        }).onErrorResumeNext {
                    WRLog.log(Log.ASSERT, TAG, "error", it)
                    return@onErrorResumeNext Observable.error(SyncBookChapterException())
                }
            }
        }.map {
            // Reads the book from the database again, so it picks up a book saved by the first-run
            // sync. It may be null.
            WRKotlinService.of(BookService::class.java).getBookInfoFromDB(bookId)

        }.flatMap { book ->
            val chapterUids = ArrayList<Int>()
            var downloadedChapterIdx = offlineBook.downloadedChapterIdx
            val downloadInfo = DownloadInfo(bookId, offlineBook.type)
            val isComicBook = BookHelper.isComicBook(book)
            // Batch target: 1 chapter for comics, 5 for EPUB and 25 for other books.
            val callCount = if (isComicBook) {
                1
            } else {
                if (BookHelper.isEPUB(book)) 5 else 25
            }
            val extra = WRKotlinService.of(BookService::class.java).getBookExtra(bookId)
            // The loop advances downloadedChapterIdx to the highest idx it has seen and skips
            // chapters that cannot be read or are already stored. It stops when the batch is full
            // or an empty list sets isNoMoreChapter. The whole list is checked before the size
            // test, so a batch can exceed callCount. With a null book no chapter is added and only
            // the index moves.
            while (chapterUids.size < callCount) {
                val chapters = WRKotlinService.of(ChapterService::class.java).getPreloadStateListFromIdx(bookId, downloadedChapterIdx, callCount)
                if (chapters.size == 0) {
                    downloadInfo.isNoMoreChapter = true
                    break
                }
                for (ch in chapters) {
                    if (ch.idx > downloadedChapterIdx) {
                        downloadedChapterIdx = ch.idx
                    }
                    if (book != null) {
                        // For a trial paper book, an unpaid copy skips every chapter past
                        // maxFreeChapter.
                        if (BookHelper.isTrailPaperBook(book)) {
                            if (!BookHelper.isPaid(book) && ch.idx > book.maxFreeChapter) continue
                            val chapterDownload = when {
                                isComicBook -> ch.isContentDownload
                                else -> BookStorage.isChapterDownload(book.bookId, ch.uid)
                            }
                            if (!chapterDownload) {
                                chapterUids.add(ch.uid)
                            }
                        } else {
                            // A chapter that costs money is skipped unless membership free reading
                            // covers the book.
                            if (BookHelper.isChapterCostMoney(book, ch.idx, ch.price, ch.isPaid)) {
                                if (!(MemberShipPresenter.canBookFreeReading(book, extra))) {
                                    continue
                                }
                            }
                            val chapterDownload = when {
                                isComicBook -> ch.isContentDownload
                                else -> BookStorage.isChapterDownload(book.bookId, ch.uid)
                            }
                            if (!chapterDownload) {
                                chapterUids.add(ch.uid)
                            }
                        }
                    }
                }

            }
            // The highest index is recorded even when the batch is empty, so the next run starts
            // past the chapters it skipped.
            downloadInfo.downloadMaxChapterIdx = downloadedChapterIdx
            WRLog.log(Log.INFO, TAG, "download bookId:$bookId,chapters:$chapterUids")
            // With no chapters to fetch, downloadInfo is emitted at once. If isNoMoreChapter is
            // set the book is finished below; otherwise the next run continues from the advanced
            // index.
            if (chapterUids.size == 0) {
                return@flatMap Observable.just(downloadInfo)
            }
            return@flatMap downloadChapter(bookId, chapterUids).toList().map {
                chapterUids
            }.map { ints ->
                offlineBook.downloadedChapterCount = offlineBook.downloadedChapterCount + ints.size
                offlineBook.downloadedChapterIdx = downloadInfo.downloadMaxChapterIdx
                // Example: 30 chapters downloaded out of 60 downloadable gives 50. The cap of 99
                // keeps 100 for the end step. A zero canDownloadChapterCount would throw an
                // ArithmeticException here, which the error handler below would count as a
                // failure.
                offlineBook.downloadPercent = min((offlineBook.downloadedChapterCount * 100) / offlineBook.canDownloadChapterCount, 99)
                notifyBookDownloadProgress(offlineBook)
                // The update row carries only the id, type and progress fields of offlineBook.
                val updateBook = OfflineBook()
                updateBook.bookId = offlineBook.bookId
                updateBook.type = offlineBook.type
                updateBook.downloadedChapterCount = offlineBook.downloadedChapterCount
                updateBook.downloadedChapterIdx = offlineBook.downloadedChapterIdx
                updateBook.downloadPercent = offlineBook.downloadPercent
                ServiceHolder.offlineService().updateOffline(updateBook)
                return@map downloadInfo
            }
        }.doOnNext {
            // For the end step, wholeFinish needs at least one downloaded chapter and a count
            // reaching the whole book. Example: 120 of 120 gives true; 80 of 120, with paid
            // chapters skipped, gives false.
            if (it.isNoMoreChapter) {
                offlineBook.downloadPercent = 100
                val wholeFinish = offlineBook.downloadedChapterCount > 0 && offlineBook.downloadedChapterCount >= offlineBook.wholeChapterCount
                WRLog.log(Log.DEBUG, TAG, "stop downloadBook bookId:$bookId")
                val transformOfflineStatus = ServiceHolder.offlineService().transformOfflineStatus(
                        OfflineAction.END,
                        offlineBook.status,
                        wholeFinish)
                ServiceHolder.offlineService().updateOfflineStatus(offlineBook, bookId, 1, transformOfflineStatus)
                notifyBookDownloadProgress(offlineBook, 100)
            }
        }.onErrorResumeNext {
            WRLog.log(Log.ERROR, TAG, "download offline book failed")
            // errorCount only grows while the network is up, so failures caused by being offline
            // do not count.
            if (NetworkUtil.isNetworkConnected()) {
                if (it is SyncBookChapterException) {
                    offlineBook.errorCount = 4
                } else {
                    offlineBook.errorCount = offlineBook.errorCount + 1
                }
            }
            // Once errorCount exceeds 3, the row moves to the error status and a failure is
            // reported; otherwise only the updated count is stored. The stream still continues,
            // and the next run's filter then stops it.
            if (offlineBook.errorCount > 3) {
                val transformOfflineStatus = ServiceHolder.offlineService().transformOfflineStatus(OfflineAction.ERROR, offlineBook.status)
                ServiceHolder.offlineService().updateOfflineStatus(offlineBook, bookId, 1, transformOfflineStatus)
                KVLog.EInkLauncher.Download_Failed.report()
            } else {
                ServiceHolder.offlineService().updateOffline(offlineBook)
            }

            if (it is HttpException) {
                WRLog.log(Log.ERROR, TAG, "" + it.jsonInfo)
                // -2223: clear the chapter sync key and sync the chapter list again
                if (it.errorCode == -2223) {
                    WRKotlinService.of(ChapterService::class.java).clearChapterInfoSynckey(bookId)
                    // After the chapter list is synced again, a fresh DownloadInfo is emitted so
                    // the retry step below still runs.
                    return@onErrorResumeNext WRKotlinService.of(ChapterService::class.java).syncBookChapter(bookId, 0)
                            .map { DownloadInfo(bookId, offlineBook.type) }
                }
            }
            // Other errors also emit a fresh DownloadInfo, which leads into the retry step instead
            // of failing the stream.
            return@onErrorResumeNext Observable.just(DownloadInfo(bookId, offlineBook.type))
        }.flatMap {
            // Stops when the network is gone or the book reached 100. Otherwise runs 0 to 398 call
            // the next run directly. Run 399 fails the check 399 < 399, so it schedules
            // downloadNextOfflineBook 200 ms later on a detached background subscription and ends
            // this stream empty.
            if (!NetworkUtil.isNetworkConnected() || offlineBook.downloadPercent == 100) {
                Observable.empty()
            } else {
                if (runTime < FIRST_DOWNLOAD_PRE_BOOK + 399) {
                    startDownloadBook(offlineBook, runTime + 1)
                } else {
                    Observable.just(Unit)
                            .delay(200, TimeUnit.MILLISECONDS)
                            .map { downloadNextOfflineBook() }
                            .subscribeOn(WRSchedulers.background())
                            .onErrorResumeNext {
                                Observable.empty<Unit>()
                            }.subscribe()
                    Observable.empty()
                }
            }
        }
    }

    /**
     * Produces the same text that startDownloadBook logs for a row.
     */
    override fun OfflineBook.stringify(): String {
        return "{bookId=" + bookId + ",type=" + type + ",total=" +
                wholeChapterCount + ",canload:" + canDownloadChapterCount + ",loaded=" +
                downloadedChapterCount + ",index=" + downloadedChapterIdx + "}"
    }

    /**
     * The runTime of a book's first run. It triggers the book data sync, and the run budget of 400
     * is counted from it.
     */
    const val FIRST_DOWNLOAD_PRE_BOOK = 0

}
