/*
 * Declares the cursor contract that reader code uses to move between the pages, chapters and
 * character positions of a book, on top of ReaderCursor, WRBookCursor and ExtraAction. Positions
 * come in two spaces within a chapter, data positions and UI positions, with a converter for each
 * direction. Pages are addressed by index and resolved to chapter uids, char ranges and pay or
 * load state. Per-chapter bookkeeping for payment, load failures and batches is exposed through
 * setters, counters and clear methods. The only body here is currentChapterUid, which delegates to
 * viewContainer.
 */
package com.tencent.calvaza.reader.cursor

import android.util.SparseArray
import com.google.common.collect.Range
import com.tencent.calvaza.book.domain.ChapterNeedPayInfo
import com.tencent.calvaza.book.model.BookPosition
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.ChapterFakeReview
import com.tencent.calvaza.reader.container.extra.ExtraAction
import com.tencent.calvaza.reader.container.pagecontainer.BasePageContainer
import com.tencent.calvaza.reader.parser.css.Background
import com.tencent.calvaza.reader.parser.css.CSS
import com.tencent.calvaza.reader.parser.css.CSSMap
import com.tencent.calvaza.reader.segment.ContentSegment
import com.tencent.calvaza.storage.ChapterIndexInterface
import java.util.Date

interface WRReaderCursor : ReaderCursor,
                           WRBookCursor,
                           ExtraAction {

    fun readConfig(): ReadConfigInterface

    val estimateCount: Int

    val totalEstimateCount: Int

    val firstChapter: Chapter?

    fun getContentInChar(chapterUid: Int,
                         uiStartInChar: Int,
                         uiEndInChar: Int,
                         includingTitle: Boolean): String

    fun getContentPureChar(chapterUid: Int,
                           uiStartInChar: Int,
                           uiEndInChar: Int,
                           length: Int,
                           includingTitle: Boolean): String

    fun setSegmenter(contentSegment: ContentSegment)

    fun getEstimateChapter(page: Int): ChapterIndexInterface?

    fun getChapterIndex(chapterUid: Int): ChapterIndexInterface?

    // get chapterIndexs
    fun chapters(): List<ChapterIndexInterface>

    fun clearInnerCache()

    /**
     * Takes the same arguments as getContentInChar but may return null.
     */
    fun getContent(chapterUid: Int, uiStartInChar: Int, uiEndInChar: Int, includingTitle: Boolean): String?

    fun dataPos2UiPosInChar(chapterUid: Int, dataPos: Int): Int

    /**
     * Works in the opposite direction to dataPos2UiPosInChar. WRQuoteReaderCursor converts quote
     * data positions to UI chars before comparing them with pageInterval bounds.
     */
    fun uiPos2dataPosInChar(chapterUid: Int, uiPos: Int): Int

    fun getTitleLength(chapterUid: Int): Int

    /**
     * WRQuoteReaderCursor reads elements 0 and 1 as a page's char bounds, in the UI char space
     * that dataPos2UiPosInChar returns. A position equal to element 1 counts as the next page's
     * start and as this page's end.
     */
    fun pageInterval(page: Int): IntArray

    fun getFullChapterTitle(page: Int): String

    // page -> chapterUid
    fun getChapterUidByPage(dataPage: Int): Int

    // data page(real page) -> chapterUid
    fun getChapterUidByDatePage(dataPage: Int): Int

    fun getChapter(chapterUid: Int): Chapter?

    fun getChapterBatch(chapterUid: Int): Chapter?

    fun getChapterPos(chapterUid: Int): Int

    fun getCharPosInPage(page: Int): Int

    fun getPositionInPage(page: Int): Int

    fun getPageString(page: Int): String

    fun getChapterSeq(chapterUid: Int): Int

    fun getEstimatePageAtPosition(chapterUid: Int, charPos: Int): Int

    fun getCharPosRangeInPage(page: Int): Range<Int>

    fun getPageWithChapterAtPosition(bookPosition: BookPosition): Int

    fun getPageWithChapterAtLocalPosition(chapterUid: Int, uiCharPos: Int): Int

    /**
     * WRQuoteReaderCursor narrows this to its single quoted chapter.
     */
    fun canHandleChapter(chapterUid: Int): Boolean

    fun nextChapterUid(chapterUid: Int): Int

    fun previousChapterUid(chapterUid: Int): Int

    fun getBackground(page: Int): Background

    fun setOnlyQuoteChapter(onlyQuoteChapter: Boolean)

    /**
     * WRQuoteReaderCursor calls this at construction with its quoted chapter uid, and
     * getQuoteOnlyReadChapterUid is the matching getter.
     */
    fun setQuoteOnlyReadChapterUid(uid: Int)

    fun getQuoteOnlyReadChapterUid(): Int

    fun getChapterCSSMap(chapterUid: Int): CSSMap?

    fun hasTranslateContent(chapterUid: Int, uiStartInChar: Int, uiEndInChar: Int): CSS.WrTranslate?

    fun isAllTranslateContent(chapterUid: Int, uiStartInChar: Int, uiEndInChar: Int): Boolean

    /**
     * Takes a view page index; WRQuoteReaderCursor converts it through view2data before resolving
     * the chapter uid.
     */
    fun getPageStatus(dataPage: Int): VirtualPage

    /**
     * WRQuoteReaderCursor builds on this and turns READ or PAY into QUOTE for its downloaded
     * quoted chapter.
     */
    fun getChapterStatus(chapterUid: Int): VirtualPage

    fun getPageChapterInfo(): String

    fun isChapterFirstPage(page: Int): Boolean

    fun isChapterLastPage(page: Int): Boolean

    fun clearChapterInfoLoad()


    fun clearChapterInfo()

    fun clearAllPagePayInfo()

    fun setBookUpdated()

    fun setBookUpdating()

    fun setChapterInfoLoadFailed()

    fun isChapterInfoLoadFailed(): Boolean

    fun getChapterComments(chapterUid: Int): Int

    fun getChapterFileFailed(chapterUid: Int): Int

    fun getChapterNeedPayInfo(chapterUid: Int): ChapterNeedPayInfo?

    fun getPageNeedPayInfo(page: Int): ChapterNeedPayInfo?

    fun isChapterNeedPay(chapterUid: Int): Boolean

    /**
     * Takes the book as well as the uid, unlike isChapterNeedPay. WRQuoteReaderCursor uses it to
     * decide whether a quote-only mapping is needed at all.
     */
    fun isNeedPayChapter(book: Book, chapterUid: Int): Boolean

    fun getChapterReview(chapterUid: Int): ChapterFakeReview?

    fun viewContainer(): BasePageContainer

    /**
     * The uid of the chapter shown now, as the page container tells it.
     */
    fun currentChapterUid(): Int {
        return viewContainer().currentChapterUid
    }

    fun isPageNeedPay(page: Int): Boolean

    fun setChapterLoading(chapterUid: Int, loading: Boolean)

    fun isChapterLoading(chapterUid: Int): Boolean

    fun setChapterNeedPayInfo(chapterUid: Int, needPayInfo: ChapterNeedPayInfo?)

    fun clearWxExpiredAutoBuyFailedToLoad(chapterUid: Int)

    fun isChapterNeedDownload(chapterUid: Int): Boolean

    /**
     * WRQuoteReaderCursor needs this to be false, with isChapterDownload true, before it reads the
     * page intervals of a chapter.
     */
    fun isChapterNeedTypeSetting(chapterUid: Int): Boolean

    fun isChapterIndexReady(chapterUid: Int): Boolean

    fun getWxExpiredAutoBuyFailedToLoad(chapterUid: Int): Int

    fun incCountOfWxExpiredAutoBuyFailedToLoad(chapterUid: Int)

    /**
     * WRQuoteReaderCursor combines this with isChapterNeedTypeSetting to choose between
     * page-accurate quote mapping and a single-page fallback.
     */
    fun isChapterDownload(chapterUid: Int): Boolean

    fun isChapterCanRead(chapterUid: Int): Boolean

    fun isChapterCanReadNew(chapterUid: Int): Boolean

    fun isChapterCanMemberShipRead(chapterUid: Int): Boolean

    fun getCountOfChapterFailedToLoad(chapterUid: Int): Int

    fun incCountOfChapterFailedToLoad(chapterUid: Int)

    /**
     * The array overload clears several chapter uids in one call, next to the single-uid form
     * below.
     */
    fun clearChapterNeedPayInfo(chapterUid: IntArray)

    fun clearChapterNeedPayInfo(chapterUid: Int)

    fun clearChapterFailedToLoad(chapterUid: Int)

    fun incCountOfChapterFileFailed(chapterUid: Int)

    fun clearChapterFileFailedCount(chapterUid: Int)

    fun updateChapterPaid(chapterUid: Int)

    fun currentEstimatePage(chapterUid: Int, page: Int): Int

    fun charOffsetInChapter(page: Int): Int

    fun estimateUidAndCharPos(estimatePage: Int): Pair<Int, Int>

    val chapterBatchs: SparseArray<Chapter>

    fun incChapterUidSoldOut(chapterUid: Int)


    val headVirtualPages: Int

    val isLayoutVertically: Boolean

    fun isEPub(): Boolean

    val isAnyChapterReady: Boolean

    val isFirstChapterReady : Boolean

    fun isFirstChapter(chapterUid: Int): Boolean

    fun isLastChapter(chapterUid: Int): Boolean

    fun saveLastRead(page: Int, pageOffset: Int, updateTime: Date?): Int
}
