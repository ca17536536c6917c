/*
 * Implements the whole WRReaderCursor interface without keeping any state: each member either
 * throws, returns a fixed value such as 0, -1, false, true, an empty string or null, or builds a
 * new object from an interface's defaults. Since no field is stored and no setter records
 * anything, calls can be made in any order and each returns the same answer every time. Results do
 * not agree with one another, because each member answers on its own. A subclass gets real
 * behaviour only for the members it overrides.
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
import com.tencent.calvaza.reader.container.delegate.PageViewAction
import com.tencent.calvaza.reader.container.extra.AutoRead
import com.tencent.calvaza.reader.container.extra.BestBookMarkAction
import com.tencent.calvaza.reader.container.extra.BookmarkAction
import com.tencent.calvaza.reader.container.extra.ContentSearch
import com.tencent.calvaza.reader.container.extra.KOLReviewAction
import com.tencent.calvaza.reader.container.extra.LastPageAction
import com.tencent.calvaza.reader.container.extra.MyReviewAction
import com.tencent.calvaza.reader.container.extra.NoteAction
import com.tencent.calvaza.reader.container.extra.RecommendAction
import com.tencent.calvaza.reader.container.extra.ReferenceAction
import com.tencent.calvaza.reader.container.extra.ReviewAction
import com.tencent.calvaza.reader.container.pagecontainer.BasePageContainer
import com.tencent.calvaza.reader.domain.Page
import com.tencent.calvaza.reader.parser.css.Background
import com.tencent.calvaza.reader.parser.css.CSS
import com.tencent.calvaza.reader.parser.css.CSSMap
import com.tencent.calvaza.reader.plugin.underline.UnderlineAction
import com.tencent.calvaza.reader.segment.ContentSegment
import com.tencent.calvaza.storage.ChapterIndex
import com.tencent.calvaza.storage.ChapterIndexInterface
import java.util.Date

// Minimal cursor: most operations are unsupported, the rest return empty defaults.
abstract class WRSimpleReaderCursor : WRReaderCursor {
    /**
     * Reports zero chapters, yet chapters(), firstChapter, getChapter and getChapterBatch throw
     * instead of returning empty results. A caller that checks this count before looking up
     * chapters never reaches them.
     */
    override val chapterCount: Int
        get() = 0

    /**
     * Throws on every access. bookId below does not read this property, so reading bookId is safe
     * to do here while reading book is not.
     */
    open override val book: Book
        get() {
            throw UnsupportedOperationException()
        }

    open override val bookId: String
        get() = ""

    // The action objects below rely entirely on the interfaces' default implementations.
    open override val bestBookMarkAction: BestBookMarkAction?
        get() {
            // The getter body runs on every read, so each access creates a new anonymous instance.
            // Two reads of bestBookMarkAction are never the same object, and any state kept in one
            // is gone on the next read. The same holds for every action getter that builds an
            // object below.
            val action = object : BestBookMarkAction {}
            return action
        }

    open override val bookmarkAction: BookmarkAction?
        get() {
            val action = object : BookmarkAction {}
            return action
        }
    /**
     * Throws just like getChapterBatch, so no chapter batch can be read through this class in
     * either form.
     */
    override val chapterBatchs: SparseArray<Chapter> get() {
        throw UnsupportedOperationException()
    }
    open override val contentSearch: ContentSearch?
        get() {
            val search = object : ContentSearch {}
            return search
        }
    /**
     * Throws, while pageCount() returns 0. Code that asks for the estimated count fails, but code
     * that asks for the real page count gets an empty book.
     */
    open override val estimateCount: Int
        get() {
            throw UnsupportedOperationException()
        }

    open override val firstChapter: Chapter?
        get() {
            throw UnsupportedOperationException()
        }
    open override val headVirtualPages: Int
        get() {
            throw UnsupportedOperationException()
        }
    override val isAnyChapterReady: Boolean
        get() {
            throw UnsupportedOperationException()
        }

    /**
     * Both the check and setChapterInfoLoadFailed throw, so the load-failed flag can neither be
     * set nor read here.
     */
    override fun isChapterInfoLoadFailed(): Boolean {
        throw UnsupportedOperationException()
    }
    override fun isEPub(): Boolean = false
    override val isFirstChapterReady: Boolean
        get() {
            throw UnsupportedOperationException()
        }
    /**
     * Fixed to false, so callers always take the horizontal layout branch.
     */
    override val isLayoutVertically: Boolean
        get() = false

    override val KOLReviewAction: KOLReviewAction?
        get() {
            val action = object : KOLReviewAction {}
            return action
        }

    override val myReviewAction: MyReviewAction?
        get() {
            val action = object : MyReviewAction {}
            return action
        }

    override val noteAction: NoteAction?
        get() {
            val action = object : NoteAction {}
            return action
        }
    override fun getPageChapterInfo(): String = ""

    override val recommendAction: RecommendAction?
        get() {
            val action = object : RecommendAction {}
            return action
        }

    override val reviewAction: ReviewAction?
        get() {
            val action = object : ReviewAction {}
            return action
        }

    open override val totalEstimateCount: Int
        get() {
            throw UnsupportedOperationException()
        }
    /**
     * Unlike the review, note and bookmark actions above, which return objects, this one and the
     * following action getters return null. Callers must null-check them.
     */
    open override val underlineAction: UnderlineAction?
        get() = null


    open override val referenceAction: ReferenceAction?
        get() = null
    override val autoRead: AutoRead?
        get(){
        return null
    }

    open override val lastPageAction: LastPageAction?
        get() = null
    open override val pageViewAction: PageViewAction?
        get() = null
    /**
     * Throws for any input, including a null updateTime, so no reading position is ever saved
     * through this class.
     */
    open override fun saveLastRead(page: Int, pageOffset: Int, updateTime: Date?): Int {
        throw UnsupportedOperationException()
    }

    override fun updateChapterPaid(chapterUid: Int) {
        throw UnsupportedOperationException()
    }

    /**
     * Throws, while the reverse mapping getEstimatePageAtPosition returns 0. Only one direction of
     * the estimate conversion is usable.
     */
    override fun estimateUidAndCharPos(estimatePage: Int): Pair<Int, Int> {
        throw UnsupportedOperationException()
    }

    /**
     * Returns page 0 for any chapterUid and charPos, including negative ones.
     */
    override fun getEstimatePageAtPosition(chapterUid: Int, charPos: Int): Int {
        return 0
    }

    override fun reload() {
        throw UnsupportedOperationException()
    }

    override fun currentEstimatePage(chapterUid: Int, page: Int): Int {
        throw UnsupportedOperationException()
    }

    override fun isChapterDownload(chapterUid: Int): Boolean {
        throw UnsupportedOperationException()
    }

    override fun canHandleChapter(chapterUid: Int): Boolean {
        throw UnsupportedOperationException()
    }


    override fun setChapterNeedPayInfo(chapterUid: Int, needPayInfo: ChapterNeedPayInfo?) {
        throw UnsupportedOperationException()
    }

    override fun nextChapterUid(chapterUid: Int): Int {
        throw UnsupportedOperationException()
    }

    override fun previousChapterUid(chapterUid: Int): Int {
        throw UnsupportedOperationException()
    }

    override fun clearChapterNeedPayInfo(chapterUid: Int) {
        throw UnsupportedOperationException()
    }

    override fun clearChapterInfo() {
        throw UnsupportedOperationException()
    }

    override fun clearChapterInfoLoad() {
        throw UnsupportedOperationException()
    }

    /**
     * Both UI/data position conversions throw, so callers get no identity mapping from them.
     */
    override fun uiPos2dataPosInChar(chapterUid: Int, uiPos: Int): Int {
        throw UnsupportedOperationException()
    }

    override fun dataPos2UiPosInChar(chapterUid: Int, dataPos: Int): Int {
        throw UnsupportedOperationException()
    }

    /**
     * Returns 0 for any page, like charOffsetInChapter and getPositionInPage. Every page appears
     * to start at the first character.
     */
    override fun getCharPosInPage(page: Int): Int {
        return 0
    }

    override fun getFullChapterTitle(page: Int): String {
        return ""
    }

    override fun getTitleLength(chapterUid: Int): Int {
        return 0
    }



    /**
     * The only boolean check in this class that answers true. Callers that type-set on demand will
     * try to do so for every chapter.
     */
    override fun isChapterNeedTypeSetting(chapterUid: Int): Boolean {
        return true
    }


    override fun hasTranslateContent(chapterUid: Int, uiStartInChar: Int, uiEndInChar: Int): CSS.WrTranslate? {
        throw UnsupportedOperationException()
    }

    override fun isAllTranslateContent(chapterUid: Int, uiStartInChar: Int, uiEndInChar: Int): Boolean {
        throw UnsupportedOperationException()
    }





    /**
     * Agrees with isChapterNeedPay and getPageNeedPayInfo, which report nothing to pay.
     * isNeedPayChapter and getChapterNeedPayInfo throw instead.
     */
    override fun isPageNeedPay(page: Int): Boolean {
        return false
    }


    /**
     * Returns -1 for any uid, as getChapterPos does. Uid lookups such as getChapterUidByPage
     * return 0 instead, so a check written for one of these values will not catch the other.
     */
    override fun getChapterSeq(chapterUid: Int): Int {
        return -1
    }

    override fun getChapterPos(chapterUid: Int): Int {
        return -1
    }



    override fun isFirstChapter(chapterUid: Int): Boolean {
        throw UnsupportedOperationException()
    }

    override fun isLastChapter(chapterUid: Int): Boolean {
        throw UnsupportedOperationException()
    }

    override fun getChapterUidByPage(page: Int): Int {
        return 0
    }



    /**
     * Reports READ for any page number, even though pageCount() is 0 and no page exists.
     */
    override fun getPageStatus(page: Int): VirtualPage {
        return VirtualPage.READ
    }

    override fun getChapterStatus(chapterUid: Int): VirtualPage {
        return VirtualPage.READ
    }



    override fun getEstimateChapter(page: Int): ChapterIndex? {
        throw UnsupportedOperationException()
    }



    override fun getChapterIndex(chapterUid: Int): ChapterIndex? {
        throw UnsupportedOperationException()
    }



    override fun isNeedPayChapter(book: Book, chapterUid: Int): Boolean {
        throw UnsupportedOperationException()
    }

    override fun isChapterNeedPay(chapterUid: Int): Boolean {
        return false
    }

    override fun getChapterNeedPayInfo(chapterUid: Int): ChapterNeedPayInfo? {
        throw UnsupportedOperationException()
    }

    override fun charOffsetInChapter(page: Int): Int {
        return 0
    }

    override fun isChapterFirstPage(page: Int): Boolean {
        throw UnsupportedOperationException()
    }

    override fun isChapterLastPage(page: Int): Boolean {
        throw UnsupportedOperationException()
    }



    /**
     * Throws, so no paragraph content can be walked through this class.
     */
    override fun iterator(page: Int): ParagraphIterator {
        throw UnsupportedOperationException()
    }



    /**
     * Every page gets the result of Background.noBackground() instead of null, so callers need no
     * null check here.
     */
    override fun getBackground(page: Int): Background {
        return Background.noBackground()
    }



    override fun clearAllPagePayInfo() {
        throw UnsupportedOperationException()
    }


    override fun readConfig(): ReadConfigInterface {
        throw UnsupportedOperationException()
    }

    override fun getPageWithChapterAtLocalPosition(chapterUid: Int, uiCharPos: Int): Int {
        throw UnsupportedOperationException()
    }

    override fun getPageNeedPayInfo(page: Int): ChapterNeedPayInfo? {
        return null
    }

    override fun getPageWithChapterAtPosition(bookPosition: BookPosition): Int {
        throw UnsupportedOperationException()
    }

    /**
     * Throws with a message. viewContainer below throws a plain RuntimeException instead. A
     * handler that catches only UnsupportedOperationException will not catch that one, while
     * catching RuntimeException covers both.
     */
    override fun setSegmenter(contentSegment: ContentSegment) {
        throw UnsupportedOperationException("not implement yet")

    }

    override fun viewContainer(): BasePageContainer {
        throw RuntimeException("UnSupport")
    }

    override fun isChapterCanRead(chapterUid: Int): Boolean {
       return false;
    }
    /**
     * Does nothing, so isChapterLoading still returns false right after a call with loading set to
     * true.
     */
    override fun setChapterLoading(chapterUid: Int, loading: Boolean) {

    }

    override fun isChapterLoading(chapterUid: Int): Boolean {
        return false
    }

    override fun isChapterNeedDownload(chapterUid: Int): Boolean {
        return false
    }




    /**
     * Throws, as do getContent and getContentInChar, so no text can be pulled out of a chapter
     * here.
     */
    override fun getContentPureChar(chapterUid: Int, uiStartInChar: Int, uiEndInChar: Int, length: Int, includingTitle: Boolean): String {
        throw UnsupportedOperationException()
    }


    override fun clearWxExpiredAutoBuyFailedToLoad(chapterUid: Int) {
        throw UnsupportedOperationException()
    }

    /**
     * Every failure counter in this class, both the readers and the increment and clear methods,
     * throws instead of counting.
     */
    override fun getWxExpiredAutoBuyFailedToLoad(chapterUid: Int): Int {
        throw UnsupportedOperationException()
    }

    override fun incCountOfWxExpiredAutoBuyFailedToLoad(chapterUid: Int) {
        throw UnsupportedOperationException()
    }

    override fun setChapterInfoLoadFailed() {
        throw UnsupportedOperationException()
    }

    override fun incCountOfChapterFileFailed(chapterUid: Int) {
        throw UnsupportedOperationException()
    }

    override fun getChapterFileFailed(chapterUid: Int): Int {
        throw UnsupportedOperationException()
    }

    override fun clearChapterFileFailedCount(chapterUid: Int) {
        throw UnsupportedOperationException()
    }

    /**
     * Guava's closedOpen(0, 0) is an empty range: contains(0) is false and isEmpty() is true. A
     * page therefore covers no characters at all.
     */
    override fun getCharPosRangeInPage(page: Int): Range<Int> {
        return Range.closedOpen(0,0)
    }

    /**
     * Returns uid 0 for any data page, the same value getChapterUidByPage gives.
     */
    override fun getChapterUidByDatePage(dataPage: Int): Int {
        return 0
    }


    override fun chapters(): List<ChapterIndexInterface> {
        throw UnsupportedOperationException()
    }

    override fun incCountOfChapterFailedToLoad(chapterUid: Int) {
        throw UnsupportedOperationException()
    }

    override fun getCountOfChapterFailedToLoad(chapterUid: Int): Int {
        throw UnsupportedOperationException()
    }

    override fun clearChapterFailedToLoad(chapterUid: Int) {
        throw UnsupportedOperationException()
    }

    override fun setBookUpdating() {
        throw UnsupportedOperationException()
    }

    override fun setBookUpdated() {
        throw UnsupportedOperationException()
    }
    /**
     * A vararg overload of clearChapterNeedPayInfo. Kotlin picks the single-Int version for a call
     * with one argument, and both versions throw.
     */
    override fun clearChapterNeedPayInfo(vararg chapterUid: Int) {
        throw UnsupportedOperationException()
    }
    override fun incChapterUidSoldOut(chapterUid: Int) {
        throw UnsupportedOperationException()
    }



    /**
     * Always false, so callers waiting for a chapter index to become ready will never see it
     * ready.
     */
    override fun isChapterIndexReady(chapterUid: Int): Boolean {
        return false
    }
    override fun getChapterBatch(chapterUid: Int): Chapter? {
        throw UnsupportedOperationException()
    }


    override fun getContent(chapterUid: Int, uiStartInChar: Int, uiEndInChar: Int, includingTitle: Boolean): String? {
        throw UnsupportedOperationException()
    }

    override fun getContentInChar(chapterUid: Int, uiStartInChar: Int, uiEndInChar: Int, includingTitle: Boolean): String {
        throw UnsupportedOperationException()
    }

    /**
     * Both read-permission checks answer false, as isChapterCanRead does, so no chapter counts as
     * readable.
     */
    override fun isChapterCanMemberShipRead(chapterUid: Int): Boolean {
        return false
    }

    override fun isChapterCanReadNew(chapterUid: Int): Boolean {
        return false
    }

    /**
     * Always null, and getChapterComments returns 0, so no chapter shows review data.
     */
    override fun getChapterReview(chapterUid: Int): ChapterFakeReview?  {
        return null
    }

    /**
     * Has no effect and can be called any number of times, because there is nothing to release.
     */
    override fun close() {
    }

    override fun clearInnerCache() {
    }

    override fun getChapter(chapterUid: Int): Chapter? {
        throw UnsupportedOperationException()
    }

    override fun getChapterCSSMap(chapterUid: Int): CSSMap? {
        return null
    }

    override fun getChapterComments(chapterUid: Int): Int {
        return 0
    }

    /**
     * Always null, in line with pageCount() being 0, so page-by-page traversal stops at once.
     */
    override fun getNextPage(page: Int): Page? {
        return null
    }

    override fun getPageString(page: Int): String {
        return ""
    }

    override fun getPositionInPage(page: Int): Int {
        return 0
    }

    override fun pageCount(): Int {
        return 0
    }

    /**
     * Returns an array of length 0. Reading index 0 or 1 from it throws
     * ArrayIndexOutOfBoundsException.
     */
    override fun pageInterval(page: Int): IntArray {
        return IntArray(0)
    }

    /**
     * Does nothing, so the only-quote flag is not stored anywhere.
     */
    override fun setOnlyQuoteChapter(onlyQuoteChapter: Boolean) {

    }

    /**
     * Always 0, whatever was last passed to setQuoteOnlyReadChapterUid, because that setter keeps
     * nothing.
     */
    override fun getQuoteOnlyReadChapterUid(): Int = 0
    override fun setQuoteOnlyReadChapterUid(quoteOnlyRead: Int) {

    }

}
