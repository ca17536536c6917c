/*
 * Keeps a comic book's chapter list as ComicChapterIndex entries, along with per-chapter pay info,
 * failure counters, loading flags and the reading position inherited from ReadingCursor. reload
 * builds the list and a uid map from ChapterService when subscribed and swaps both in under a lock
 * on this. refreshChapterStatus updates one entry in place, or falls back to reload while the list
 * is empty. Position moves only set the cursor fields, while saveLastRead persists to KVComic and
 * lastRead reads that record back.
 */
package com.tencent.calvaza.comic.cursor

import android.util.Log
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.util.SparseIntArray
import com.google.common.collect.Range
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.book.ChapterService
import com.tencent.calvaza.book.domain.ChapterNeedPayInfo
import com.tencent.calvaza.book.domain.ReadProgressInfo
import com.tencent.calvaza.comic.ReadPosition
import com.tencent.calvaza.kvDomain.customize.progress.BookProgressInfo
import com.tencent.calvaza.kvDomain.generate.KVComic
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.reader.cursor.VirtualPage
import com.tencent.calvaza.reader.storage.ComicChapterIndex
import com.tencent.calvaza.reader.storage.PathStorage
import com.tencent.calvaza.util.ValidateHelper
import com.tencent.calvaza.util.WRLog
import java.io.File
import java.util.ArrayList
import rx.Observable

class ComicReaderCursor(override val bookId: String) : ReadingCursor() {

    private var chapters: SparseArray<Chapter>? = null
    /**
     * Sum of every chapter's wordCount from the last reload, so each chapter's wordCount is
     * counted as its number of pages.
     */
    var pageCount = 0
        private set

    override val book = Book()
    override val bookExtra = BookExtra()
    /**
     * Created on first use by lastRead or saveLastRead, keyed by bookId.
     */
    private val storage: KVComic by lazy {
        KVComic(bookId)
    }

    /**
     * Ordered chapter list; an entry's pos equals its index here, which nextChapterUid and
     * previousChapterUid depend on.
     */
    private var chapterIndexes: List<ComicChapterIndex> = emptyList()
    /**
     * Maps chapterUid to the same index objects held in chapterIndexes; reload replaces the two
     * together.
     */
    private var chaptersMap: SparseArray<ComicChapterIndex> = SparseArray()

    /**
     * A chapter counts as needing payment while a non-null value is stored for it.
     */
    private val chapterNeedPayInfo: SparseArray<ChapterNeedPayInfo> = SparseArray()
    /**
     * Per-chapter failure counts; SparseIntArray.get returns 0 for a chapter never counted.
     */
    private val failedToLoadInfo: SparseIntArray = SparseIntArray()
    /**
     * SparseBooleanArray.get returns false for a chapter never marked.
     */
    private val loadingInfo: SparseBooleanArray = SparseBooleanArray()

    /**
     * Gives the empty Book and BookExtra the id before updateBookInfo copies stored data into
     * them.
     */
    init {
        book.bookId = bookId
        bookExtra.bookId = bookId
    }

    fun canHandleChapter(chapterUid: Int): Boolean = false

    fun clearChapterInfoLoad() = Unit

    fun isChapterInfoLoadFailed(): Boolean = false

    fun setChapterInfoLoadFailed() = Unit

    private val wxExpiredFailedToLoad: SparseIntArray = SparseIntArray()

    /**
     * Asserts via ValidateHelper.assertInDebug that the uid is neither Int.MIN_VALUE, the "no
     * chapter" value from nextChapterUid and the initial currentChapterUid, nor -1, which
     * getChapterPos returns for unknown chapters.
     */
    private fun checkChapterUid(chapterUid: Int) {
        ValidateHelper.assertInDebug(String.format("getChapterStatus bookId[%s], chapterUid[%d]", bookId, chapterUid),
                chapterUid != Int.MIN_VALUE && chapterUid != -1)
    }

    /**
     * startPageIndex is the page count of all earlier chapters and pos is the ordinal; a null
     * title becomes an empty string.
     */
    private fun createChapterIndex(chapter: Chapter, startPageIndex: Int, pos: Int): ComicChapterIndex {
        val index = ComicChapterIndex(bookId, chapter.chapterUid, chapter.chapterIdx,
                chapter.title ?: "", chapter.wordCount)
        index.startPageIndex = startPageIndex

        // 准备章节的下载状态
        index.downloaded = isChapterDownload(index.bookId, chapter.chapterUid)
        index.contentDownloaded = chapter.contentDownload

        index.pos = pos

        return index
    }

    /**
     * The uid is not checked against the loaded list.
     */
    private fun moveToChapterAtPosition(chapterUid: Int, chapterPage: Int, pageOffset: Int) {
        currentChapterUid = chapterUid
        currentChapterPage = chapterPage
        currentPageOffset = pageOffset
    }

    /**
     * Copies into the existing book and bookExtra instances, so other holders of those objects see
     * the new values; a missing record leaves the old values in place.
     */
    private fun updateBookInfo() {
        val book = WRKotlinService.of<BookService>(BookService::class.java).getBookInfoFromDB(bookId)
        if (book != null) {
            this.book.cloneFrom(book)
        }

        val bookExtra = WRKotlinService.of<BookService>(BookService::class.java).getBookExtra(bookId)
        if (bookExtra != null) {
            this.bookExtra.cloneFrom(bookExtra)
        }
    }

    /**
     * Returns the current list; reload swaps in a new list, so a list obtained earlier keeps its
     * old contents.
     */
    fun chapters(): List<ComicChapterIndex> = chapterIndexes

    fun clearAllPagePayInfo() {
        chapterNeedPayInfo.clear()
    }

    fun clearChapterFailedToLoad(chapterUid: Int) {
        checkChapterUid(chapterUid)
        failedToLoadInfo.delete(chapterUid)
    }

    fun clearChapterNeedPayInfo(chapterUid: Int) {
        // Stores null instead of deleting, which makes isChapterNeedPay and getChapterNeedPayInfo
        // treat the chapter as not needing payment.
        chapterNeedPayInfo.put(chapterUid, null)
    }

    fun clearInnerCache() {
        // The WeChat-expired counters and the chapter list are not cleared here.
        chapterNeedPayInfo.clear()
        failedToLoadInfo.clear()
        loadingInfo.clear()
    }

    fun clearWxExpiredAutoBuyFailedToLoad(chapterUid: Int) {
        checkChapterUid(chapterUid)
        wxExpiredFailedToLoad.delete(chapterUid)
    }

    fun getChapter(chapterUid: Int): Chapter? {
        return WRKotlinService.of<ChapterService>(ChapterService::class.java).getChapter(bookId, chapterUid)
    }

    override val chapterCount: Int
        get() = chapterIndexes.size

    fun getChapterIndex(chapterUid: Int): ComicChapterIndex? = chaptersMap.get(chapterUid)

    fun getChapterNeedPayInfo(chapterUid: Int): ChapterNeedPayInfo? = chapterNeedPayInfo.get(chapterUid)

    /**
     * -1 when the chapter is not in the loaded list.
     */
    fun getChapterPos(chapterUid: Int): Int = getChapterIndex(chapterUid)?.pos ?: -1

    fun getCharPosRangeInPage(): Range<Int> = Range.closedOpen(0, 1)

    fun getCountOfChapterFailedToLoad(chapterUid: Int): Int {
        ValidateHelper.assertInDebug(String.format("getCountOfChapterFailedToLoad bookId[%s], chapterUid[%d]", bookId, chapterUid),
                chapterUid != Int.MIN_VALUE && chapterUid != -1)
        return failedToLoadInfo.get(chapterUid)
    }

    override val lastRead: BookProgressInfo?
        get() {
            val lastRead = storage.lastRead
            // A stored chapterUid of 0 is treated as no saved progress.
            if (lastRead.chapterUid == 0) return null
            return lastRead
        }

    fun getPageStatus(chapterUid: Int): VirtualPage = VirtualPage.BOOK_HEADER_LOADING

    fun getWxExpiredAutoBuyFailedToLoad(chapterUid: Int): Int {
        checkChapterUid(chapterUid)
        return wxExpiredFailedToLoad.get(chapterUid)
    }

    fun incCountOfChapterFailedToLoad(chapterUid: Int) {
        checkChapterUid(chapterUid)
        // Starts from the default 0, so the first call stores 1.
        failedToLoadInfo.put(chapterUid, failedToLoadInfo.get(chapterUid) + 1)
    }

    fun incCountOfWxExpiredAutoBuyFailedToLoad(chapterUid: Int) {
        checkChapterUid(chapterUid)
        wxExpiredFailedToLoad.put(chapterUid, wxExpiredFailedToLoad.get(chapterUid) + 1)
    }

    fun isChapterCanRead(chapterUid: Int): Boolean {
        // A chapter is readable only when membership free reading applies or it needs no payment,
        // and also the book is not sold out or the chapter was paid; a sold-out book's unpaid
        // chapter stays unreadable even under free reading.
        return (MemberShipPresenter.canBookFreeReading(book) || !isNeedPayChapter(book, chapterUid))
                && (!BookHelper.isSoldOut(book) || isChapterPaid(chapterUid))
    }

    fun isChapterContentDownload(chapterUid: Int): Boolean {
        val chapterIndex = getChapterIndex(chapterUid)
        // Both the file on disk and the chapter's contentDownload flag must be set.
        return chapterIndex != null && chapterIndex.downloaded && chapterIndex.contentDownloaded
    }

    fun isChapterDownload(chapterUid: Int): Boolean = getChapterIndex(chapterUid)?.downloaded ?: false

    fun isChapterLoading(chapterUid: Int): Boolean {
        checkChapterUid(chapterUid)
        return loadingInfo.get(chapterUid)
    }

    fun isChapterNeedPay(chapterUid: Int): Boolean {
        checkChapterUid(chapterUid)
        return chapterNeedPayInfo.get(chapterUid) != null
    }

    /**
     * Asks ChapterService on every call; false when the chapter is not found.
     */
    fun isChapterPaid(chapterUid: Int): Boolean = getChapter(chapterUid)?.paid ?: false

    /**
     * True when pay info is recorded for the chapter, or when BookHelper rules the chapter costly
     * given its index, price and paid flag.
     */
    fun isNeedPayChapter(book: Book, chapterUid: Int): Boolean {
        val chapter = getChapter(chapterUid)
        return isChapterNeedPay(chapterUid)
                || getChapterNeedPayInfo(chapterUid) != null
                || (chapter != null && BookHelper.isChapterCostMoney(book, chapter.chapterIdx, chapter.price, chapter.paid))
    }

    fun moveToChapter(chapterUid: Int) {
        moveToChapterAtPosition(chapterUid, 0, 0)
    }

    fun moveToProgress(progress: ReadProgressInfo) {
        moveToChapterAtPosition(progress.chapterUid, progress.chapterOffset, progress.pageOffset)
    }

    fun moveToReadPosition(readPosition: ReadPosition) {
        moveToChapterAtPosition(readPosition.chapterUid, readPosition.chapterPage, readPosition.pageOffset)
    }

    fun nextChapterUid(chapterUid: Int): Int {
        val index = chaptersMap.get(chapterUid)
        if (index != null) {
            // With three chapters, uid at pos 2 gives nextPos 3, which is out of range, so
            // Int.MIN_VALUE is returned.
            val nextPos = index.pos + 1
            if (nextPos < chapterIndexes.size) {
                return chapterIndexes[nextPos].chapterUid
            }
        }
        // Also returned for a uid that is not in the map.
        return Int.MIN_VALUE
    }

    fun previousChapterUid(chapterUid: Int): Int {
        val index = chaptersMap.get(chapterUid)
        if (index != null) {
            val prevPos = index.pos - 1
            // The first chapter gives prevPos -1, so Int.MIN_VALUE is returned.
            if (prevPos >= 0 && prevPos < chapterIndexes.size) {
                return chapterIndexes[prevPos].chapterUid
            }
        }
        return Int.MIN_VALUE
    }

    fun refreshBook(book: Book) {
        this.book.cloneFrom(book)
    }

    fun refreshChapterStatus(chapterUid: Int): Observable<Unit> {
        // The lock guards only the choice of branch; the callable below runs later, on
        // subscription, outside it.
        synchronized(this) {
            if (chapterIndexes.isEmpty()) {
                // With nothing loaded yet, a full reload, book info included, is used instead of a
                // single-chapter refresh.
                return reload()
            } else {
                return Observable.fromCallable {
                    ValidateHelper.workThread()
                    val chapter = WRKotlinService.of<ChapterService>(ChapterService::class.java).getChapter(bookId, chapterUid)
                    if (chapter != null) {
                        val chapterIndex = getChapterIndex(chapterUid)
                        // A chapter that is unknown to the service or missing from the map leaves
                        // everything unchanged.
                        if (chapterIndex != null) {
                            chapterIndex.downloaded = isChapterDownload(chapterIndex.bookId, chapter.chapterUid)
                            chapterIndex.contentDownloaded = chapter.contentDownload
                        }
                    }
                }
            }

        }
    }

    fun reload(reloadChapterOnly: Boolean = false): Observable<Unit> {
        WRLog.log(Log.DEBUG, TAG, "reload")
        // Nothing runs until subscribed, and the callable calls ValidateHelper.workThread before
        // doing any work.
        return Observable.fromCallable {
            ValidateHelper.workThread()
            if (!reloadChapterOnly) {
                updateBookInfo()
            }

            val chapterList = WRKotlinService.of<ChapterService>(ChapterService::class.java).getChapterList(bookId)

            // New local collections are built so readers never see a half-filled list; they are
            // published only at the end.
            val chapterIndexes = ArrayList<ComicChapterIndex>()
            val chaptersMap = SparseArray<ComicChapterIndex>()
            var startPageIndex = 0
            var pos = 0
            for (chapter in chapterList) {
                val index = createChapterIndex(chapter, startPageIndex, pos)
                chapterIndexes.add(index)
                // A repeated chapterUid leaves both entries in the list, but the map keeps only
                // the later one.
                chaptersMap.append(index.chapterUid, index)
                // For wordCounts 5, 8 and 3, the start indexes are 0, 5 and 13, and pageCount ends
                // as 16.
                startPageIndex += chapter.wordCount
                pos ++
            }

            // Uses the same monitor as refreshChapterStatus, so the page count, list and map
            // change together.
            synchronized(this) {
                this@ComicReaderCursor.pageCount = startPageIndex
                this@ComicReaderCursor.chapterIndexes = chapterIndexes
                this@ComicReaderCursor.chaptersMap = chaptersMap
            }

            return@fromCallable
        }
    }

    fun clearChapterNeedPayInfo(chapterUid: IntArray) {
        for (chapter in chapterUid) {
            clearChapterNeedPayInfo(chapter)
            // Each uid also loses its WeChat-expired auto-buy failure count.
            clearWxExpiredAutoBuyFailedToLoad(chapter)
        }

    }

    fun saveLastRead(readPosition: ReadPosition) {
        val info = BookProgressInfo()
        info.chapterUid = readPosition.chapterUid
        // The chapter page is stored in the progress field chapterOffset; moveToProgress reads it
        // back from there.
        info.chapterOffset = readPosition.chapterPage
        info.pageOffset = readPosition.pageOffset

        storage.lastRead = info
        // The new record is only saved once update is called.
        storage.update()
    }

    fun setChapterLoading(chapterUid: Int, isLoading: Boolean) {
        checkChapterUid(chapterUid)
        loadingInfo.put(chapterUid, isLoading)
    }

    fun setChapterNeedPayInfo(chapterUid: Int, info: ChapterNeedPayInfo?) {
        // Null is rejected; clearChapterNeedPayInfo is how a chapter's pay info is cleared.
        if (info == null) throw IllegalArgumentException("setChapterNeedPayInfo chapterUid:$chapterUid")

        chapterNeedPayInfo.put(chapterUid, info)

    }

    fun updateChapterPaid(chapterUid: Int) {
        // Nothing happens when chapters is null or does not hold the uid.
        val chapter = chapters?.get(chapterUid)
        chapter?.apply {
            paid = true
        }
    }

    companion object {
        private val TAG = ComicReaderCursor::class.java.simpleName

        /**
         * A chapter counts as downloaded when a file exists at its PathStorage path.
         */
        fun isChapterDownload(bookId: String, chapterUid: Int): Boolean =
                File(PathStorage.getStoragePath(bookId, chapterUid)).exists()
    }
}
