/*
 * Decides when to offline-download book content in the background and starts those downloads. As a
 * reading-state watcher it reacts to opening a book, adding it to the shelf or paying for it by
 * queuing that one book. preloadResource instead drives a batch download of shelf books, sized by
 * the connection type. Three atomic flags are shared across these paths: one turns preloading off
 * for good, one pauses shelf batches while a book is open, and one keeps a single shelf batch
 * running at a time. The story-feed and TTS helpers fetch a single chapter and return a shared
 * Observable that completes empty on failure.
 */
package com.tencent.calvaza.book

import android.content.Context
import android.util.Log

import androidx.fragment.app.Fragment

import com.google.common.collect.Lists
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.preload.PreloadHelper
import com.tencent.calvaza.bookdownloadservice.model.BookDownloadRequest
import com.tencent.calvaza.bookdownloadservice.model.BookDownloadService
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.chapterservice.model.ChapterService
import com.tencent.calvaza.cleaner.PathStorage
import com.tencent.calvaza.commonwatcher.ReadingStateWatcher
import com.tencent.calvaza.ds.book.typeOf
import com.tencent.calvaza.feature.preload.PreloadBookContent
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.offline.model.MinDownloadSpaceFeature
import com.tencent.calvaza.offline.model.OfflineDownload
import com.tencent.calvaza.offlineservice.model.OfflineService
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.BatteryUtil
import com.tencent.calvaza.util.WRLog

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

import moai.core.watcher.Watchers
import moai.feature.Features
import moai.rx.TransformerShareTo

import rx.Observable

object PreloadManager : ReadingStateWatcher {

    /**
     * Returns the object itself, giving Java callers a static accessor.
     */
    @JvmStatic
    fun getInstance(): PreloadManager = this
    private const val TAG = "PreloadManager"

    /**
     * True while a shelf batch is in progress; set when the batch is built and cleared in its
     * doAfterTerminate.
     */
    private val mShelfBookPreloading = AtomicBoolean(false)
    /**
     * Once foreverStopPreload clears it, nothing in this object sets it back, so allowPreload
     * stays false.
     */
    private val mAllowPreload = AtomicBoolean(true)
    /**
     * Cleared by enterReader and restored by exitReader, so no shelf batch starts while a book is
     * open.
     */
    private val mAllowShelfBookPreload = AtomicBoolean(true)

    init {
        // Registers this object for the watcher callbacks below, together with the preload
        // scheduler; runs on first access to the object.
        Watchers.bind(PreloadManager, WRSchedulers.preload())
    }

    /**
     * Checks run in order: login, battery, free space against the MinDownloadSpaceFeature
     * threshold, then the global flag. The first failing check logs and returns false.
     */
    private fun allowPreload(): Boolean {
        val vid = AccountManager.getInstance().getCurrentLoginAccountVid()
        if (vid.isNullOrEmpty()) {
            WRLog.log(Log.INFO, TAG, "not login ")
            return false
        }
        val sharedContext = WRApplicationContext.sharedContext()
        if (!isBatteryLevelEnough(sharedContext)) {
            WRLog.log(Log.INFO, TAG, "Battery less ")
            return false
        }
        val dataDir = sharedContext.filesDir
        val freeSpace = dataDir.freeSpace
        val minSpace = Features.get<Int>(MinDownloadSpaceFeature::class.java)
        if (freeSpace < minSpace) {
            WRLog.log(Log.INFO, TAG, "free space below 100M " + dataDir.freeSpace)
            return false
        }
        return mAllowPreload.get()
    }

    /**
     * An empty chapter list yields false, so such a book counts as not downloaded; after one
     * missing file, && skips the remaining File checks.
     */
    private fun isAllChapterDownload(bookId: String): Boolean {
        val chapterList = WRKotlinService.of(ChapterService::class.java).getChapterList(bookId)
        var isAllDownload = chapterList.isNotEmpty()
        for (chapterInfo in chapterList) {
            isAllDownload = isAllDownload && File(PathStorage.getDownloadPath(bookId, chapterInfo.chapterUid)).exists()
        }
        return isAllDownload
    }

    /**
     * Level 0.25 while not charging gives false; 0.25 while charging, or 0.31 either way, gives
     * true.
     */
    private fun isBatteryLevelEnough(context: Context): Boolean = BatteryUtil.batteryLevel(context) > 0.3 || BatteryUtil.isCharging()

    /**
     * Offline-downloads a non-comic book unless it is already fully downloaded
     */
    private fun preloadBookReading(bookId: String, isInMyShelf: Boolean = false, isForceOffline: Boolean = false) {
        if (!Features.get<Boolean>(PreloadBookContent::class.java)) {
            return
        }
        if (!NetworkUtil.isNetworkConnected()) {
            return
        }
        val bookInfo = WRKotlinService.of(BookService::class.java).getBookInfoFromDB(bookId) ?: return
        if (BookHelper.isComicBook(bookInfo)) {
            return
        }
        // Emits true when a download is needed: the book is not offlined, the call is forced, or
        // any chapter file is missing. An offlined, unforced book with every chapter file present
        // emits false and is filtered out.
        Observable.fromCallable {
            val offlineBook = OfflineDownload.getOfflineBook(bookId)
                    ?: WRKotlinService.of(OfflineService::class.java).getOfflineBook(bookId, 0)
            !WRKotlinService.of(OfflineService::class.java).isOfflined(offlineBook?.status) || isForceOffline || !isAllChapterDownload(bookId)
        }.filter {
            // Callers passing isInMyShelf true skip the shelf lookup.
            it && (isInMyShelf || ServiceHolder.shelfService().isBookInMyShelf(bookId))
        }.flatMap {
            WRKotlinService.of(OfflineService::class.java).offlineBook(bookInfo, false)
        }.map {
            // After the book is queued, starts the next queued offline download.
            OfflineDownload.downloadNextOfflineBook()
        }.subscribeOn(WRSchedulers.background())
                .onErrorResumeNext(Observable.empty()).subscribe()
    }

    /**
     * Preloads books from the shelf
     */
    fun preloadBookShelf(): Observable<Boolean> {
        WRLog.log(Log.INFO, TAG, "preloadBookShelf called")
        if (!Features.get<Boolean>(PreloadBookContent::class.java)) {
            WRLog.log(Log.INFO, TAG, "preloadBookShelf return 1")
            return Observable.empty()
        }
        // If the checks fail, a batch is already running, or a book is open, control falls through
        // to the log and an empty result.
        if (allowPreload()) {
            if (!mShelfBookPreloading.get() && mAllowShelfBookPreload.get()) {
                WRLog.log(Log.INFO, TAG, "mShelfBookPreloading set true")
                // Set before the stream is subscribed; only termination of the returned stream
                // clears it.
                mShelfBookPreloading.set(true)
                val preloadConfig = PreloadHelper.parseBookPreload()
                return ServiceHolder.shelfService().getMyShelfBooksForPreload(
                        if (NetworkUtil.isWifiConnected()) preloadConfig.book_in_wifi
                        else preloadConfig.book_in_mobile).filter {
                    // A null or empty list produces no download.
                    it != null && !it.isEmpty()
                }.flatMap {
                    WRLog.log(Log.INFO, TAG, "offline Book size:" + it.size)
                    WRKotlinService.of(OfflineService::class.java).offlineBooks(it,
                            mutableListOf(), mutableListOf(), true, false)
                }.onErrorResumeNext {
                    WRLog.log(Log.ERROR, TAG, "preloadBookShelf failed", it)
                    Observable.empty()
                }.doAfterTerminate {
                    // On completion or error, starts the next queued download and releases the
                    // busy flag for a later batch.
                    OfflineDownload.downloadNextOfflineBook()
                    WRLog.log(Log.INFO, TAG, "mShelfBookPreloading set false")
                    mShelfBookPreloading.set(false)
                }
            }
        }
        WRLog.log(Log.INFO, TAG, "preloadBookShelf return 2, mAllowPreload:" + mAllowPreload.get() +
                        " mShelfBookPreloading:" + mShelfBookPreloading.get() +
                        " mAllowShelfBookPreload:" + mAllowShelfBookPreload.get())
        return Observable.empty()
    }

    fun foreverStopPreload() {
        mAllowPreload.set(false)
    }

    override fun enterReader(fragment: Fragment, bookId: String) {
        // Preloads the opened book, but only if it is on the shelf, and pauses shelf batches.
        preloadBookReading(bookId)
        mAllowShelfBookPreload.set(false)
    }

    override fun exitReader(fragment: Fragment, bookId: String) {
        mAllowShelfBookPreload.set(true)
    }

    override fun onAddShelf(bookId: String) {
        preloadBookReading(bookId, true)
    }

    override fun onPay(bookId: String) {
        // Forces the download even when the book is already offlined; passing true for isInMyShelf
        // skips the shelf check.
        preloadBookReading(bookId, true, true)
    }

    fun preloadResource() {
        // Runs on the preload scheduler. single() fails when preloadBookShelf emits nothing or
        // more than one item, as on every empty return, and the failure becomes true.
        Observable.just(true).subscribeOn(WRSchedulers.preload())
                .flatMap {
                    preloadBookShelf()
                }.single()
                .onErrorResumeNext {
                    Observable.just(true)
                }
                .compose(TransformerShareTo("preloadResource"))
                .subscribe()
    }

    /**
     * Fetches one chapter of a book shown in a story feed ahead of opening it; an existing chapter
     * file, a missing book or a failed download emits nothing more than completion.
     */
    fun preloadStoryBook(book: Book?, chapterUid: Int): Observable<Any?> {
        val bookId = book?.bookId
        if (book == null || bookId.isNullOrEmpty() || !NetworkUtil.isNetworkConnected()) {
            return Observable.empty()
        }
        // An existing chapter file emits true without a network call.
        if (File(PathStorage.getDownloadPath(bookId, chapterUid)).exists()) {
            return Observable.just(true)
        }
        return WRKotlinService.of(BookDownloadService::class.java).downloadChapter(book, chapterUid, "", false)
                .map { it as Any? }
                .doOnError {
                    WRLog.log(Log.ERROR, TAG, "preloadStoryBook failed chapter:$chapterUid bookId:$bookId", it)
                }.onErrorResumeNext {
                    Observable.empty()
                }.subscribeOn(WRSchedulers.preload())
                .compose(TransformerShareTo("preloadStoryBook", "bookId:$bookId chapterUid:$chapterUid"))
    }

    /**
     * Downloads one chapter for text-to-speech only when it may be read. A missing bookId or book
     * record returns empty, and an existing chapter file emits true without downloading.
     */
    fun preloadTTSChapter(chapter: Chapter): Observable<Any?> {
        val bookId = chapter.bookId
        if (bookId.isNullOrEmpty()) {
            return Observable.empty()
        }
        val bookInfo = WRKotlinService.of(BookService::class.java).getBookInfoFromDB(bookId) ?: return Observable.empty()
        val bookExtra = WRKotlinService.of(BookService::class.java).getBookExtra(bookId)
        return Observable.fromCallable {
            // Free reading can cover a chapter that costs money.
            val freeReading = MemberShipPresenter.canBookFreeReading(bookInfo, bookExtra)
            // A limited-free book never counts as costing money.
            val isCostMoney = !BookHelper.isLimitedFree(bookInfo)
                    && BookHelper.isChapterCostMoney(bookInfo, chapter.chapterIdx, chapter.price, chapter.paid)
            val isSoldOut = BookHelper.isSoldOut(bookInfo)
            // The chapter is allowed when the book was bought whole and paid for, when the book is
            // sold per chapter and this chapter is paid, or when it isn't sold out. It must also
            // cost nothing or be free-reading. Example: a sold-out, per-chapter book with this
            // chapter unpaid fails the first part and is filtered out.
            return@fromCallable ((BookHelper.isBuyUnitBook(bookInfo) && BookHelper.isPaid(bookInfo))
                    || (BookHelper.isBuyUnitChapters(bookInfo) && chapter.paid) || !isSoldOut) && (!isCostMoney || freeReading)
        }.filter {
            it
        }.flatMap {
            val bookPath = PathStorage.getDownloadPath(bookId, chapter.chapterUid)
            if (!File(bookPath).exists()) {
                val chapterUids = Lists.newArrayList(chapter.chapterUid)
                val bookDownloadRequest = BookDownloadRequest(bookInfo.bookId, chapterUids, "",
                        false, bookInfo.typeOf())
                // Requests just this one chapter, passing null as the second argument.
                WRKotlinService.of(BookDownloadService::class.java).download(bookDownloadRequest, null)
            } else {
                Observable.just(it)
            }
        }.doOnError {
            WRLog.log(Log.ERROR, TAG, "preloadTTSChapter failed chapter:" + chapter.chapterUid + " bookId:" + bookId, it)
        }.onErrorResumeNext {
            Observable.empty()
        }.subscribeOn(WRSchedulers.preload())
                .compose(TransformerShareTo("preloadTTSChapter", "bookId:" + bookInfo.bookId + " chapterUid:" + chapter.chapterUid))
    }

}
