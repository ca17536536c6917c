/*
 * Wraps a WRReaderCursor and decides which of its pages appear on screen, based on what the book
 * lets the reader read. Most members simply forward to the wrapped cursor. handleMapping rebuilds
 * rangeQueue from the chapter list. Each queue entry pairs a range of view pages with a range of
 * text pages, so a locked chapter collapses to a single page. data2view then translates a text
 * page into a view page through that queue, and pageCount reports its size. The mapping must be
 * rebuilt before either is read. estimateCount trims the page estimate using the pay flags set by
 * updateBookPayInfo.
 */
package com.tencent.calvaza.reader.cursor

import android.util.Pair
import androidx.compose.runtime.internal.StabilityInferred
import com.google.common.collect.Range
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.ChapterFakeReview
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.reader.container.pagecontainer.BasePageContainer
import com.tencent.calvaza.reader.segment.ContentSegment
import com.tencent.calvaza.storage.ChapterIndexInterface

/**
 * 根据单章付费项目的业务需求，对 Cursor 做了一层封装:
 * 1. 对于单章付费项目，如果章节没有购买，只显示一页卡片
 * 2. 对于传统全本书项目，如果购买了全本，那么显示全部章节
 * 3. 对于传统全本书项目，如果没有购买，那么只显示免费章节，后面加一页
 * 4. 如果单章付费章节购买了，那么走普通全本逻辑
 *
 * 通过一个代理对象进行读取
 */
@StabilityInferred(parameters = 0)
open class WRBookReaderCursor(cursor: WRReaderCursor, book: Book?) : WRReaderCursorMapping(cursor) {
    // 只能按章购买的书
    var isNeedPayOnlyUnitBook = false
        private set

    // 这个书是单章买的书
    var isNeedPayUnitBook = false
        private set

    /**
     * Sets the pay flags at construction so estimateCount sees them from the first read.
     */
    init {
        updateBookPayInfo(book)
    }

    /**
     * Lets a non-negative view page through and throws on a negative one. The marklog value names
     * the data2view branch that produced the result, so the message shows which lookup failed.
     */
    private fun checkData2ViewCore(ret: Int, marklog: Int, page: Int, nearby: Boolean): Int {
        if (ret < 0) {
            throw RuntimeException("checkData2ViewCore invalid, $page, count:${cursor.pageCount()}, range:$rangeQueue; $marklog; $marklog")
        }
        return ret
    }

    /**
     * Appends segments for chapters from until endExclusive and adds their view pages to
     * pageCount. An empty or out-of-bounds range appends nothing. Example with pageCount 0: A is
     * readable with 3 pages, B is locked with 5, C is readable with 2. This yields ([0,3),[0,3)),
     * then ([3,4),[3,8)), then ([4,6),[8,10)), and pageCount ends at 6.
     */
    protected fun buildMapping(from: Int, endExclusive: Int) {
        val chapters = cursor.chapters()
        if (!(from < endExclusive && endExclusive <= chapters.size) || !(from >= 0)) {
            return
        }
        // 真实的文字与虚拟文字分开管理
        var pageRange: Range<Int> = Range.closedOpen(pageCount, pageCount)
        var textRange: Range<Int> = Range.closedOpen(chapters[from].pageOffset, chapters[from].pageOffset)
        for (i in from until endExclusive) {
            val chapter: ChapterIndexInterface = chapters[i]
            // A chapter whose pages are not ready counts as one page, so an unready locked chapter
            // stays in the continuous run.
            val singlePageCount = if (chapter.isReady()) chapter.pages.size else 1
            val realPageCount = if (cursor.isChapterCanRead(chapter.id)) {
                singlePageCount
            } else {
                1
            }

            // The two counts differ only for a locked chapter with more than one page, which must
            // become its own segment.
            if (singlePageCount == realPageCount) {
                // 整章可读，合并到当前连续段
                textRange = Range.closedOpen(
                        textRange.lowerEndpoint(),
                        textRange.upperEndpoint() + singlePageCount
                )

                pageRange = Range.closedOpen(
                        pageRange.lowerEndpoint(),
                        pageRange.upperEndpoint() + realPageCount
                )
            } else {
                // Flushes the run collected so far. An empty run is skipped so that no zero-length
                // segment enters the queue.
                if (pageRange.lowerEndpoint() != pageRange.upperEndpoint() && textRange.lowerEndpoint() != textRange.upperEndpoint()) {
                    rangeQueue.offer(Pair.create(pageRange, textRange))
                    pageCount += pageRange.size()
                }
                // The locked chapter takes exactly one view page, mapped onto all of its text
                // pages.
                rangeQueue.offer(Pair.create(
                        Range.closedOpen(
                                pageRange.upperEndpoint(),
                                pageRange.upperEndpoint() + realPageCount
                        ),
                        Range.closedOpen(
                                textRange.upperEndpoint(),
                                textRange.upperEndpoint() + singlePageCount
                        )
                ))
                pageCount++
                textRange = Range.closedOpen(
                        textRange.upperEndpoint() + singlePageCount,
                        textRange.upperEndpoint() + singlePageCount
                )
                pageRange = Range.closedOpen(
                        pageRange.upperEndpoint() + realPageCount,
                        pageRange.upperEndpoint() + realPageCount
                )
            }
        }
        // Flushes the trailing run, which is left pending when the last chapters were readable.
        if (pageRange.lowerEndpoint() != pageRange.upperEndpoint() && textRange.lowerEndpoint() != textRange.upperEndpoint()) {
            rangeQueue.offer(Pair.create(pageRange, textRange))
            pageCount += pageRange.size()
        }
    }

    override fun clearChapterFileFailedCount(chapterUid: Int) {
        cursor.clearChapterFileFailedCount(chapterUid)
    }

    override fun clearChapterInfo() {
        cursor.clearChapterInfo()
    }

    override fun clearChapterInfoLoad() {
        cursor.clearChapterInfoLoad()
    }

    /**
     * Maps a text page to the view page that shows it. When no segment contains the page, the
     * fallbacks below choose the nearest displayable page.
     */
    override fun data2view(page: Int, nearby: Boolean): Int {
        if (isHandling) {
            // While the mapping is being rebuilt, and also when it is empty, the page passes
            // through unchanged.
            return checkData2ViewCore(page, 1, page, nearby)
        }
        if (pageCount == 0) {
            return checkData2ViewCore(page, 2, page, nearby)
        }

        // 先查找包含该页的映射段
        for (pair in rangeQueue) {
            if (pair.second.contains(page)) {
                // Equal lengths mean readable pages, so the offset carries over; for example, page
                // 9 in ([4,6),[8,10)) maps to 4+9-8=5. A collapsed chapter instead maps every text
                // page to its single view page.
                return if (pair.first.upperEndpoint() - pair.first.lowerEndpoint() == pair.second.upperEndpoint() - pair.second.lowerEndpoint()) {
                    // 页数一致时按段内偏移映射
                    checkData2ViewCore(pair.first.lowerEndpoint() + page - pair.second.lowerEndpoint(), 3, page, nearby)
                } else {
                    checkData2ViewCore(pair.first.lowerEndpoint(), 4, page, nearby)
                }
            }
        }

        // 检查是不是最后一个页
        var maxPage = -1
        var lastPageInMax = -1
        // Finds the segment with the largest text end. A page equal to that end maps to the view
        // end, one past the last shown page.
        for (pair in rangeQueue) {
            if (maxPage < pair.second.upperEndpoint()) {
                maxPage = pair.second.upperEndpoint()
                lastPageInMax = pair.first.upperEndpoint()
            }
        }

        // 如果是最后一页，直接返回
        if (maxPage == page) {
            return checkData2ViewCore(lastPageInMax, 5, page, nearby)
        }

        // 检查传入的 page 是不是应该落在一个连续的地方
        var pre: Pair<Range<Int>, Range<Int>>? = null
        // Starting from the second segment, the first one whose text begins after page returns the
        // last view page of the segment before it.
        for (pair in rangeQueue) {
            // 落在两段之间时返回前一段的最后一页
            if (pre != null && pair.second.lowerEndpoint() > page) {
                return checkData2ViewCore(pre.first.upperEndpoint() - 1, 6, page, nearby)
            }
            pre = pair
        }

        // 允许就近查找
        if (nearby) {
            // 检查是不是应该在最开头位置
            if (page == 0) {
                // When nearby lookup is allowed, page 0 maps to the smallest view start in the
                // queue.
                var min = Int.MAX_VALUE
                for (pair in rangeQueue) {
                    if (pair.first.lowerEndpoint() < min) {
                        min = pair.first.lowerEndpoint()
                    }
                }
                if (min < Int.MAX_VALUE) {
                    return checkData2ViewCore(min, 7, page, nearby)
                }
            }

            var target = -1
            var limit = -1
            // Keeps the last segment, in queue order with growing text ends, whose text ends at or
            // before page. The target is one before that segment's view start.
            for (pair in rangeQueue) {
                if ((limit + 1 <= pair.second.upperEndpoint() && pair.second.upperEndpoint() <= page)) {
                    limit = pair.second.upperEndpoint()
                    target = pair.first.lowerEndpoint() - 1
                }
            }
            if (target >= 0) {
                return checkData2ViewCore(target, 8, page, nearby)
            }
        }

        // 如果都找不到，随便从最近的地方选一个
        if (rangeQueue.size > 0) {
            // The last resort clamps the page to the view edges. A page past the last segment goes
            // to the last view page, and a page before the first segment goes to the first.
            var first: Pair<Range<Int>, Range<Int>>? = null
            var last: Pair<Range<Int>, Range<Int>>? = null
            val iterator = rangeQueue.iterator()
            while (iterator.hasNext()) {
                val pair = iterator.next()
                if (first == null) {
                    first = pair
                }
                if (!iterator.hasNext()) {
                    last = pair
                }
            }
            if (last != null && last.second.upperEndpoint() < page) {
                return checkData2ViewCore(last.first.upperEndpoint() - 1, 9, page, nearby)
            }
            if (first != null && first.second.lowerEndpoint() > page) {
                return checkData2ViewCore(first.first.lowerEndpoint(), 10, page, nearby)
            }
        }
        // This -1 is returned directly without checkData2ViewCore, so it does not throw.
        return -1
    }

    override fun estimateUidAndCharPos(estimatePage: Int): kotlin.Pair<Int, Int> {
        return cursor.estimateUidAndCharPos(estimatePage)
    }

    override val book: Book get() {
        return cursor.book
    }

    override val bookExtra: BookExtra? get() {
        return cursor.bookExtra
    }

    override fun getChapterComments(chapterUid: Int): Int {
        return cursor.getChapterComments(chapterUid)
    }

    override val chapterCount: Int get() {
        return cursor.chapterCount
    }

    override fun getChapterFileFailed(chapterUid: Int): Int {
        return cursor.getChapterFileFailed(chapterUid)
    }

    override fun getChapterReview(chapterUid: Int): ChapterFakeReview? {
        return cursor.getChapterReview(chapterUid)
    }

    override fun getContent(chapterUid: Int, uiStartInChar: Int, uiEndInChar: Int, includingTitle: Boolean): String? {
        return cursor.getContent(chapterUid, uiStartInChar, uiEndInChar, includingTitle)
    }

    override fun getEstimateChapter(estimatePage: Int): ChapterIndexInterface? {
        return cursor.getEstimateChapter(estimatePage)
    }

    /**
     * Outside the unit-paid case, and for free or membership-readable books, the wrapped estimate
     * is used as is.
     */
    override val estimateCount: Int get() {
        // 只有付费单章的场景需要计算
        val chapters = cursor.chapters()
        if (!isNeedPayUnitBook || chapters.isEmpty() || BookHelper.isFree(book) || MemberShipPresenter.canBookFreeReading(book)) {
            return cursor.estimateCount
        }
        // Finds the index of the last chapter whose sequence falls within maxFreeChapter, scanning
        // every chapter.
        var limitIndex = -1
        for (index in chapters.indices) {
            if (chapters[index].sequence <= cursor.book.maxFreeChapter) {
                limitIndex = index
            }
        }

        // 先计算真实的章节
        var estimateCount = 0
        if (limitIndex >= 0) {
            // 免费章节已是最后一章
            if (limitIndex == chapters.size - 1) {
                estimateCount = cursor.estimateCount
            } else {
                // The estimate ends after the last free chapter plus one page. For example, a free
                // chapter with estimateOffset 40 and estimatePage 12 gives 40+12+1=53.
                estimateCount += chapters[limitIndex].estimateOffset + chapters[limitIndex].estimatePage
                // 免费章节之后再加一页
                estimateCount += 1
            }

        } else {
            // With no free chapters at all, only the single extra page counts.
            estimateCount = 1
        }
        return estimateCount
    }

    override fun getEstimatePageAtPosition(chapterUid: Int, charPos: Int): Int {
        return cursor.getEstimatePageAtPosition(chapterUid, charPos)
    }

    override fun getPageChapterInfo(): String {
        return cursor.getPageChapterInfo()
    }

    /**
     * Unlike estimateCount, this always returns the wrapped cursor's full estimate.
     */
    override val totalEstimateCount: Int get() {
        return cursor.estimateCount
    }

    /**
     * Rebuilds rangeQueue and pageCount from scratch, so stale segments never survive a rebuild.
     */
    override fun handleMapping() {
        val reader = cursor
        val chapters = reader.chapters()
        rangeQueue.clear()
        pageCount = 0
        if (chapters.isEmpty()) {
            // Without a chapter list, an identity mapping covers all of the wrapped cursor's
            // pages.
            rangeQueue.offer(Pair.create(Range.closedOpen(0, reader.pageCount()), Range.closedOpen(0, reader.pageCount())))
            pageCount = reader.pageCount()
            return
        }
        val book = this.book
        // Every chapter goes through buildMapping, so only locked chapters collapse.
        if (BookHelper.isBuyUnitChapters(book)) {
            // 购买的全本章节
            buildMapping(0, chapters.size)
            return
        }
        // The index stored here, plus one, is the end of the free prefix. When no chapter is free
        // this gives 0, and buildMapping then appends nothing.
        var limitIndex = -1
        for (index in chapters.indices) {
            if (chapters[index].sequence <= cursor.book.maxFreeChapter) {
                limitIndex = index
            }
        }
        // 先计算真实的章节
        limitIndex++
        buildMapping(0, limitIndex)
        // A trial paper book shows one extra view page covering the rest of the text, and only if
        // chapters remain after the free prefix.
        if (BookHelper.isTrailPaperBook(cursor.book)) {
            if (limitIndex < chapters.size) {
                var pageRange = Range.closedOpen(pageCount, pageCount + 1)
                var textRange = Range.closedOpen(pageCount, reader.pageCount())
                rangeQueue.offer(Pair.create(pageRange, textRange))
                pageCount++
            }
            return
        }
        if (limitIndex < chapters.size) {
            val chapterId = chapters[limitIndex].id
            // If the first chapter after the free prefix is readable, every remaining chapter is
            // mapped. Otherwise one view page stands in for all the remaining text.
            if (reader.isChapterCanRead(chapterId)) {
                buildMapping(limitIndex, chapters.size)
            } else {
                // 加一页虚拟文本
                var pageRange = Range.closedOpen(pageCount, pageCount + 1)
                var textRange = Range.closedOpen(pageCount, reader.pageCount())
                rangeQueue.offer(Pair.create(pageRange, textRange))
                pageCount++
            }
        }
    }

    override fun incChapterUidSoldOut(chapterUid: Int) {
        cursor.incChapterUidSoldOut(chapterUid)
    }

    override fun incCountOfChapterFileFailed(chapterUid: Int) {
        cursor.incCountOfChapterFileFailed(chapterUid)
    }

    override fun isChapterCanMemberShipRead(chapterUid: Int): Boolean {
        return cursor.isChapterCanMemberShipRead(chapterUid)
    }

    override fun isChapterCanRead(chapterUid: Int): Boolean {
        return cursor.isChapterCanRead(chapterUid)
    }

    override fun isChapterCanReadNew(chapterUid: Int): Boolean {
        return cursor.isChapterCanReadNew(chapterUid)
    }

    override fun isChapterInfoLoadFailed(): Boolean {
        return cursor.isChapterInfoLoadFailed()
    }

    override fun isChapterNeedDownload(chapterUid: Int): Boolean {
        return cursor.isChapterNeedDownload(chapterUid)
    }

    override val isLayoutVertically: Boolean get() {
        return cursor.isLayoutVertically
    }

    /**
     * An empty mapping reports 0 without any VirtualPage additions. Otherwise the head and tail
     * counts from VirtualPage are added around the mapped pages.
     */
    override fun pageCount(): Int {
        val count = pageCount
        return if (count == 0) {
            count
        } else {
            VirtualPage.headVirtualPages(this) + count + VirtualPage.tailVirtualPages(this)
        }
    }

    override fun readConfig(): ReadConfigInterface {
        return cursor.readConfig()
    }

    override fun setBookUpdated() {
        cursor.setBookUpdated()
    }

    override fun setBookUpdating() {
        cursor.setBookUpdating()
    }

    override fun setChapterInfoLoadFailed() {
        cursor.setChapterInfoLoadFailed()
    }

    override fun setSegmenter(segmenter: ContentSegment) {
        cursor.setSegmenter(segmenter)
    }

    /**
     * A null book clears isNeedPayUnitBook but leaves isNeedPayOnlyUnitBook unchanged. For a
     * non-null book, isNeedPayUnitBook holds for a unit-buy book that is unpaid or on pre-sale.
     */
    fun updateBookPayInfo(book: Book?) {
        if (book == null) {
            this.isNeedPayUnitBook = false
            return
        }
        this.isNeedPayUnitBook = BookHelper.isBuyUnitBook(book) && (!BookHelper.isPaid(book) || BookHelper.isPreSell(book))
        this.isNeedPayOnlyUnitBook = BookHelper.isOnlyUnitBuyBook(book)
    }

    override fun updateChapterPaid(chapterUid: Int) {
        cursor.updateChapterPaid(chapterUid)
    }

    override fun viewContainer(): BasePageContainer {
        return cursor.viewContainer()
    }

    companion object {
        private const val TAG = "WRBookReaderCursor"
    }
}
