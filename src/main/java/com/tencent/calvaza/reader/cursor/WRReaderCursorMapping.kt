/*
 * Wraps another WRReaderCursor and renumbers its pages, so callers work in view page numbers while
 * the wrapped cursor keeps working in data page numbers. Most members forward straight to the
 * wrapped cursor. Those that take a page first run it through view2data, and the two that return a
 * page run the cursor's answer through data2view. A subclass fills rangeQueue with view-to-data
 * range pairs inside handleMapping, which processMapping runs with isHandling set so that lookups
 * made during the rebuild pass through untranslated. reload refreshes the wrapped cursor first and
 * then rebuilds the mapping.
 */
package com.tencent.calvaza.reader.cursor

import android.util.Pair
import android.util.SparseArray

import com.google.common.collect.Range
import com.tencent.calvaza.book.domain.ChapterNeedPayInfo
import com.tencent.calvaza.book.model.BookPosition
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.osslog.kvLog.KVLog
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
import com.tencent.calvaza.reader.domain.Page
import com.tencent.calvaza.reader.parser.css.Background
import com.tencent.calvaza.reader.parser.css.CSS
import com.tencent.calvaza.reader.parser.css.CSSMap
import com.tencent.calvaza.reader.plugin.underline.UnderlineAction
import com.tencent.calvaza.storage.ChapterIndexInterface
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WeTeX

import java.util.Date

import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Base for cursors that number pages differently from the cursor they wrap. Subclasses supply the
 * data-to-view lookup and the rebuild of rangeQueue, while this class handles the view-to-data
 * direction and the forwarding.
 */
abstract class WRReaderCursorMapping(protected val cursor: WRReaderCursor) : WRReaderCursor {
    /**
     * Count reported by pageCount() for the view numbering, kept apart from the wrapped cursor's
     * count. While it is 0, view2data returns every page unchanged.
     */
    protected var pageCount: Int = 0
    /**
     * Each pair maps a view page range (first) to a data page range (second). view2data scans
     * every pair, so their order in the queue does not matter. The concurrent queue lets view2data
     * iterate while another thread changes it without a ConcurrentModificationException.
     */
    protected val rangeQueue: ConcurrentLinkedQueue<Pair<Range<Int>, Range<Int>>> = ConcurrentLinkedQueue<Pair<Range<Int>, Range<Int>>>()
    /**
     * True only while processMapping is running handleMapping. The setter is private, so
     * subclasses can read the flag but only processMapping changes it.
     */
    protected var isHandling: Boolean = false
        private set

    // Maps a data page to a view page; returns a negative value when no mapping exists.
    protected abstract fun data2view(page: Int, nearby: Boolean): Int

    private fun dump() {
        this.rangeQueue.toString()
    }

    override fun canHandleChapter(chapterUid: Int): Boolean {
        return this.cursor.canHandleChapter(chapterUid)
    }

    override fun chapters(): List<ChapterIndexInterface> {
        return this.cursor.chapters()
    }

    override fun charOffsetInChapter(dataPage: Int): Int {
        return this.cursor.charOffsetInChapter(dataPage)
    }

    override fun clearAllPagePayInfo() {
        this.cursor.clearAllPagePayInfo()
    }

    override fun clearChapterFailedToLoad(chapterUid: Int) {
        this.cursor.clearChapterFailedToLoad(chapterUid)
    }

    override fun clearChapterNeedPayInfo(chapterUid: Int) {
        this.cursor.clearChapterNeedPayInfo(chapterUid)
    }

    override fun clearInnerCache() {
        this.cursor.clearInnerCache()
    }

    override fun clearWxExpiredAutoBuyFailedToLoad(chapterUid: Int) {
        this.cursor.clearWxExpiredAutoBuyFailedToLoad(chapterUid)
    }

    override fun close() {
        this.cursor.close()
    }

    override fun currentEstimatePage(chapterUid: Int, viewPage: Int): Int {
        // Only the page argument is translated; the estimate the wrapped cursor returns is passed
        // back as is.
        return this.cursor.currentEstimatePage(chapterUid, this.view2data(viewPage))
    }

    /**
     * Strict form of the lookup. A negative result from data2view(page, false) means the data page
     * has no view page, and instead of returning it this throws a RuntimeException carrying the
     * wrapped cursor's page count, the current ranges and isHandling. Nothing here catches it, so
     * it reaches the caller of getPageWithChapterAtLocalPosition or getPageWithChapterAtPosition.
     */
    protected fun data2view(page: Int): Int {
        val data2view = this.data2view(page, false)
        if (data2view >= 0) {
            return data2view
        }
        // The message uses the wrapped cursor's page count, not this class's pageCount field.
        val pageCount: Int = this.cursor.pageCount()
        val rangeQueue: ConcurrentLinkedQueue<Pair<Range<Int>, Range<Int>>> = this.rangeQueue
        val isHandling: Boolean = this.isHandling
        throw RuntimeException("readerPos2QuotePos invalid, ${page}, count:${pageCount}, range:${rangeQueue}; ${isHandling}")
    }

    override fun dataPos2UiPosInChar(chapterUid: Int, dataPos: Int): Int {
        return this.cursor.dataPos2UiPosInChar(chapterUid, dataPos)
    }

    override fun estimateUidAndCharPos(estimatePage: Int): kotlin.Pair<Int, Int> {
        // estimatePage is treated as a view page and translated before the wrapped cursor
        // estimates the chapter uid and character position.
        return this.cursor.estimateUidAndCharPos(this.view2data(estimatePage))
    }

    public override val autoRead: AutoRead? get() {
        return this.cursor.autoRead
    }

    override fun getBackground(viewPage: Int): Background {
        return this.cursor.getBackground(this.view2data(viewPage))
    }

    override val bestBookMarkAction: BestBookMarkAction? get() {
        return this.cursor.bestBookMarkAction
    }

    override val bookId: String get() {
        return this.cursor.bookId
    }

    override val bookmarkAction: BookmarkAction? get() {
        return this.cursor.bookmarkAction
    }

    override fun getChapter(chapterUid: Int): Chapter? {
        return this.cursor.getChapter(chapterUid)
    }

    override fun getChapterBatch(chapterUid: Int): Chapter? {
        return this.cursor.getChapterBatch(chapterUid)
    }

    override val chapterBatchs: SparseArray<Chapter> get() {
        return this.cursor.chapterBatchs
    }

    override fun getChapterCSSMap(chapterUid: Int): CSSMap? {
        return this.cursor.getChapterCSSMap(chapterUid)
    }

    override fun getChapterIndex(chapterUid: Int): ChapterIndexInterface? {
        return this.cursor.getChapterIndex(chapterUid)
    }

    override fun getChapterNeedPayInfo(chapterUid: Int): ChapterNeedPayInfo? {
        return this.cursor.getChapterNeedPayInfo(chapterUid)
    }

    override fun getChapterPos(chapterUid: Int): Int {
        return this.cursor.getChapterPos(chapterUid)
    }

    override fun getChapterSeq(chapterUid: Int): Int {
        return this.cursor.getChapterSeq(chapterUid)
    }

    override fun getChapterStatus(chapterUid: Int): VirtualPage {
        return this.cursor.getChapterStatus(chapterUid)
    }

    /**
     * Unlike getChapterUidByPage, the page is handed to the wrapped cursor without translation, so
     * it must already be a data page.
     */
    override fun getChapterUidByDatePage(dataPage: Int): Int {
        return this.cursor.getChapterUidByPage(dataPage)
    }

    override fun getChapterUidByPage(viewPage: Int): Int {
        var page: Int
        // -1001 is forwarded unchanged instead of being run through view2data; any other value is
        // translated as a view page.
        if (viewPage != -1001) {
            page = this.view2data(viewPage)
        } else {
            page = -1001
        }

        return this.cursor.getChapterUidByPage(page)
    }

    override fun getCharPosInPage(viewPage: Int): Int {
        return this.cursor.getCharPosInPage(this.view2data(viewPage))
    }

    override fun getCharPosRangeInPage(viewPage: Int): Range<Int> {
        return this.cursor.getCharPosRangeInPage(this.view2data(viewPage))
    }

    override fun getContentInChar(chapterUid: Int, uiStartInChar: Int, uiEndInChar: Int, includingTitle: Boolean): String {
        return this.cursor.getContentInChar(chapterUid, uiStartInChar, uiEndInChar, includingTitle)
    }

    override fun getContentPureChar(chapterUid: Int, uiStartInChar: Int, uiEndInChar: Int, length: Int, includingTitle: Boolean): String {
        return this.cursor.getContentPureChar(chapterUid, uiStartInChar, uiEndInChar, length, includingTitle)
    }

    override val contentSearch: ContentSearch? get() {
        return this.cursor.contentSearch
    }

    override fun getCountOfChapterFailedToLoad(chapterUid: Int): Int {
        return this.cursor.getCountOfChapterFailedToLoad(chapterUid)
    }

    override fun getEstimateChapter(viewPage: Int): ChapterIndexInterface? {
        return this.cursor.getEstimateChapter(this.view2data(viewPage))
    }

    override val estimateCount: Int get() {
        return this.cursor.estimateCount
    }

    override val firstChapter: Chapter? get() {
        return this.cursor.firstChapter
    }

    override fun getFullChapterTitle(viewPage: Int): String {
        return this.cursor.getFullChapterTitle(this.view2data(viewPage))
    }

    public override val headVirtualPages: Int get() {
        return this.cursor.headVirtualPages
    }

    override val KOLReviewAction: KOLReviewAction? get() {
        return this.cursor.KOLReviewAction
    }

    override val lastPageAction: LastPageAction? get() {
        return this.cursor.lastPageAction
    }

    override val myReviewAction: MyReviewAction? get() {
        return this.cursor.myReviewAction
    }

    /**
     * The page number goes to the wrapped cursor untranslated.
     */
    override fun getNextPage(page: Int): Page? {
        return this.cursor.getNextPage(page)
    }

    override val noteAction: NoteAction? get() {
        return this.cursor.noteAction
    }

    override fun getPageNeedPayInfo(viewPage: Int): ChapterNeedPayInfo? {
        return this.cursor.getPageNeedPayInfo(this.view2data(viewPage))
    }

    /**
     * The argument is run through view2data like the view-page methods, so callers pass a view
     * page number here whatever the parameter is called.
     */
    override fun getPageStatus(dataPage: Int): VirtualPage {
        return this.cursor.getPageStatus(this.view2data(dataPage))
    }

    override fun getPageString(viewPage: Int): String {
        return this.cursor.getPageString(this.view2data(viewPage))
    }

    override val pageViewAction: PageViewAction? get() {
        return this.cursor.pageViewAction
    }

    override fun getPageWithChapterAtLocalPosition(chapterUid: Int, uiCharPos: Int): Int {
        // Translates in the opposite direction: the wrapped cursor finds the data page holding the
        // character position, and the strict data2view turns it into a view page, throwing when
        // that page is unmapped.
        return this.data2view(this.cursor.getPageWithChapterAtLocalPosition(chapterUid, uiCharPos))
    }

    override fun getPageWithChapterAtPosition(bookPosition: BookPosition): Int {
        // A charPos of Integer.MAX_VALUE takes the nearby lookup and returns its result as is,
        // even if negative. Any other position goes through the strict data2view, which throws
        // when there is no view page.
        return if (bookPosition.charPos == Integer.MAX_VALUE) this.data2view(this.cursor.getPageWithChapterAtPosition(bookPosition), true) else this.data2view(this.cursor.getPageWithChapterAtPosition(bookPosition))
    }

    override fun getPositionInPage(viewPage: Int): Int {
        return this.cursor.getPositionInPage(this.view2data(viewPage))
    }

    override fun getQuoteOnlyReadChapterUid(): Int {
        return this.cursor.getQuoteOnlyReadChapterUid()
    }

    override val recommendAction: RecommendAction? get() {
        return this.cursor.recommendAction
    }

    override val referenceAction: ReferenceAction? get() {
        return this.cursor.referenceAction
    }

    override val reviewAction: ReviewAction? get() {
        return this.cursor.reviewAction
    }

    override fun getTitleLength(chapterUid: Int): Int {
        return this.cursor.getTitleLength(chapterUid)
    }

    override val totalEstimateCount: Int get() {
        return this.cursor.totalEstimateCount
    }

    override val underlineAction: UnderlineAction? get() {
        return this.cursor.underlineAction
    }

    override fun getWxExpiredAutoBuyFailedToLoad(chapterUid: Int): Int {
        return this.cursor.getWxExpiredAutoBuyFailedToLoad(chapterUid)
    }

    override fun hasTranslateContent(chapterUid: Int, uiStartInChar: Int, uiEndInChar: Int): CSS.WrTranslate? {
        return this.cursor.hasTranslateContent(chapterUid, uiStartInChar, uiEndInChar)
    }

    override fun incCountOfChapterFailedToLoad(chapterUid: Int) {
        this.cursor.incCountOfChapterFailedToLoad(chapterUid)
    }

    override fun incCountOfWxExpiredAutoBuyFailedToLoad(chapterUid: Int) {
        this.cursor.incCountOfWxExpiredAutoBuyFailedToLoad(chapterUid)
    }

    override fun isAllTranslateContent(chapterUid: Int, uiStartInChar: Int, uiEndInChar: Int): Boolean {
        return this.cursor.isAllTranslateContent(chapterUid, uiStartInChar, uiEndInChar)
    }

    override val isAnyChapterReady: Boolean get() {
        return this.cursor.isAnyChapterReady
    }

    override fun isChapterDownload(chapterUid: Int): Boolean {
        return this.cursor.isChapterDownload(chapterUid)
    }

    override fun isChapterFirstPage(viewPage: Int): Boolean {
        return this.cursor.isChapterFirstPage(this.view2data(viewPage))
    }

    override fun isChapterIndexReady(chapterUid: Int): Boolean {
        return this.cursor.isChapterIndexReady(chapterUid)
    }

    /**
     * The page is forwarded without translation, unlike isChapterFirstPage.
     */
    override fun isChapterLastPage(viewPage: Int): Boolean {
        return this.cursor.isChapterLastPage(viewPage)
    }

    override fun isChapterLoading(chapterUid: Int): Boolean {
        return this.cursor.isChapterLoading(chapterUid)
    }

    override fun isChapterNeedPay(chapterUid: Int): Boolean {
        return this.cursor.isChapterNeedPay(chapterUid)
    }

    override fun isChapterNeedTypeSetting(chapterUid: Int): Boolean {
        return this.cursor.isChapterNeedTypeSetting(chapterUid)
    }

    override fun isEPub(): Boolean {
        return this.cursor.isEPub()
    }

    override fun isFirstChapter(chapterUid: Int): Boolean {
        return this.cursor.isFirstChapter(chapterUid)
    }

    override val isFirstChapterReady: Boolean get() {
        return this.cursor.isFirstChapterReady
    }

    override fun isLastChapter(chapterUid: Int): Boolean {
        return this.cursor.isLastChapter(chapterUid)
    }

    override fun isNeedPayChapter(book: Book, chapterUid: Int): Boolean {
        return this.cursor.isNeedPayChapter(book, chapterUid)
    }

    override fun isPageNeedPay(page: Int): Boolean {
        return this.cursor.isPageNeedPay(this.view2data(page))
    }

    override fun iterator(viewPage: Int): ParagraphIterator {
        return this.cursor.iterator(this.view2data(viewPage))
    }

    override fun nextChapterUid(chapterUid: Int): Int {
        return this.cursor.nextChapterUid(chapterUid)
    }

    /**
     * Returns this mapping's own count, not the wrapped cursor's pageCount().
     */
    override fun pageCount(): Int {
        return this.pageCount
    }

    override fun pageInterval(viewPage: Int): IntArray {
        return this.cursor.pageInterval(this.view2data(viewPage))
    }

    override fun previousChapterUid(chapterUid: Int): Int {
        return this.cursor.previousChapterUid(chapterUid)
    }

    /**
     * Runs the subclass rebuild with isHandling set, so any view2data call made during
     * handleMapping returns its argument unchanged instead of consulting rangeQueue. The finally
     * block clears the flag even when handleMapping throws. In that case the exception propagates
     * and the dump step after the block is skipped.
     */
    protected fun processMapping() {
        try {
            this.isHandling = true
            val startTime: Long = System.currentTimeMillis()
            this.handleMapping()
            val cost: Long = System.currentTimeMillis() - startTime
            // The elapsed wall-clock milliseconds of handleMapping are reported to KVLog with
            // count 1000 and also written to WRLog at level 4.
            KVLog.LogicError.handle_mapping_time.report(value = cost, count = 1000)
            WRLog.log(4, TAG, "handle Mapping cost:" + cost + " ms")
        } finally {
            this.isHandling = false
        }

        this.dump()
    }

    protected abstract fun handleMapping()
    /**
     * The wrapped cursor is reloaded first and the mapping rebuilt after it, so handleMapping runs
     * only once the cursor's reload has returned.
     */
    override fun reload() {
        this.cursor.reload()
        this.processMapping()
    }

    override fun saveLastRead(viewPage: Int, pageOffset: Int, updateTime: Date?): Int {
        // Only the page is translated; pageOffset, updateTime and the returned value pass through
        // unchanged.
        return this.cursor.saveLastRead(this.view2data(viewPage), pageOffset, updateTime)
    }

    public override fun setChapterLoading(chapterUid: Int, loading: Boolean) {
        this.cursor.setChapterLoading(chapterUid, loading)
    }

    override fun setChapterNeedPayInfo(chapterUid: Int, needPayInfo: ChapterNeedPayInfo?) {
        this.cursor.setChapterNeedPayInfo(chapterUid, needPayInfo)
    }

    override fun setOnlyQuoteChapter(onlyQuoteChapter: Boolean) {
        this.cursor.setOnlyQuoteChapter(onlyQuoteChapter)
    }

    override fun setQuoteOnlyReadChapterUid(quoteOnlyRead: Int) {
        this.cursor.setQuoteOnlyReadChapterUid(quoteOnlyRead)
    }

    override fun uiPos2dataPosInChar(chapterUid: Int, uiPos: Int): Int {
        return this.cursor.uiPos2dataPosInChar(chapterUid, uiPos)
    }

    // Maps a view page to a data page through the range pairs (view range -> data range);
    // pages beyond every range are offset from the highest mapped range.
    protected open fun view2data(viewPage: Int): Int {
        // The checks run in order: a rebuild in progress, then a zero page count, then virtual
        // pages. Each of these returns without reading rangeQueue.
        if (this.isHandling) {
            return viewPage
        }
        if (this.pageCount == 0) {
            return viewPage
        }
        // Virtual view pages are converted by VirtualPage.view2data and are never looked up in
        // rangeQueue.
        if (VirtualPage.isVirtualViewPage(viewPage)) {
            return VirtualPage.view2data(viewPage)
        }
        try {
            val iterator: Iterator<Pair<Range<Int>, Range<Int>>> = this.rangeQueue.iterator()
            // Both start at -1. With an empty queue, a page of -1 or more comes back as -1 +
            // viewPage - (-1) = viewPage, while a lower one trips the check below.
            var highestViewPage: Int = -1
            var highestQuotePage: Int = -1

            while (iterator.hasNext()) {
                val range: Pair<Range<Int>, Range<Int>> = iterator.next()
                // A page inside a view range keeps its offset from that range's lower endpoint and
                // lands at the same offset in the data range. Example: the pair [5..9]->[20..24]
                // with viewPage 7 gives 20 + 7 - 5 = 22.
                if (range.first.contains(viewPage)) {
                    return range.second.lowerEndpoint() + viewPage - range.first.lowerEndpoint()
                }

                // Remembers the largest view upper endpoint seen and that pair's data upper
                // endpoint, for pages past all ranges.
                if (highestViewPage < range.first.upperEndpoint()) {
                    highestViewPage = range.first.upperEndpoint()
                    highestQuotePage = range.second.upperEndpoint()
                }
            }

            // Reached only when no range contains the page. If the page still lies below the
            // highest view endpoint, it sits in a gap or before the ranges, and that is treated as
            // an error. Example: view ranges [0..4] and [8..9] with viewPage 6 give 9 > 6, so it
            // throws.
            if (highestViewPage > viewPage) {
                throw RuntimeException("quotePos2ReaderPos invalid:${viewPage}, count:${this.pageCount}, range:${this.rangeQueue}")
            }

            // A page beyond every range keeps its distance from the highest mapped page. Example:
            // highest pair [5..9]->[20..24] with viewPage 12 gives 24 + 12 - 9 = 27.
            return highestQuotePage + viewPage - highestViewPage
        } catch (e: Exception) {
            WRLog.assertLog(TAG, "WRReaderCursorMapping view2data rangeMap exception : " + Thread.currentThread().id, e)
            WeTeX.WTLog.ossLog("page_range_exception")
            return 0
        }
    }

    /**
     * Array form that clears the need-pay info for several chapters in one call to the wrapped
     * cursor.
     */
    override fun clearChapterNeedPayInfo(chapterUid: IntArray) {
        this.cursor.clearChapterNeedPayInfo(chapterUid)
    }

    companion object {
        private val TAG: String = "WRReaderCursorMapping"
    }
}
