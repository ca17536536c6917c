/*
 * Narrows a book reader cursor to one quoted passage. handleMapping turns a chapter uid and a
 * "start-end" data-position range into a short run of view pages, pushed as (view range, data
 * range) pairs onto the inherited rangeQueue, with pageCount as their running total. Pages lying
 * just outside the passage are recorded in specialPaidPay by data page index, and getPageStatus
 * reads that set to report QUOTE_PAY or QUOTE_READ for pages of the quoted chapter. Free-readable
 * books, chapters that need no payment and malformed ranges fall back to the parent mapping.
 * handleMapping must run again after setQuoteRange for a new range to change the pages.
 */
package com.tencent.calvaza.reader.cursor

import android.util.Log
import android.util.Pair
import android.util.SparseBooleanArray
import com.google.common.base.Optional
import com.google.common.collect.Range
import com.google.common.primitives.Ints
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.util.WRLog

open class WRQuoteReaderCursor(cursor: WRReaderCursor, private var quoteChapterUid: Int,
                          private var quoteRange: String, book: Book) :
    WRBookReaderCursor(cursor, book) {
    /**
     * Holds data page indices shown as the paid edges of the quote. getPageStatus passes its
     * argument through view2data before looking it up, so the keys must be data pages, not view
     * pages.
     */
    private val specialPaidPay = SparseBooleanArray()

    init {
        // Hands the quoted uid to the wrapped cursor once, at construction; setQuoteRange later
        // changes only this object's fields.
        cursor.setQuoteOnlyReadChapterUid(this.quoteChapterUid)
    }

    override fun canHandleChapter(chapterUid: Int): Boolean {
        // True only for the quoted chapter, and only when the chapter index lookup finds it.
        return getChapterIndex(chapterUid) != null && chapterUid == this.quoteChapterUid
    }

    override fun getChapterStatus(chapterUid: Int): VirtualPage {
        val index = cursor.getChapterIndex(chapterUid)
        val status = super.getChapterStatus(chapterUid)
        // READ or PAY becomes QUOTE only for the quoted chapter, and only when its index reports
        // it downloaded; every other status passes through unchanged.
        return if ((status == VirtualPage.READ || status == VirtualPage.PAY) &&
            quoteChapterUid == chapterUid && (index?.isChapterDownload == true)) {
            VirtualPage.QUOTE
        } else {
            status
        }
    }

    override fun getPageStatus(dataPage: Int): VirtualPage {
        val index = view2data(dataPage)
        val uid = cursor.getChapterUidByPage(index)
        return super.getChapterStatus(uid).let {
            // Unlike getChapterStatus, this does not check the download flag. A page of the quoted
            // chapter is QUOTE_PAY when handleMapping marked its data page, and QUOTE_READ
            // otherwise.
            if ((it == VirtualPage.READ || it == VirtualPage.PAY) && uid == quoteChapterUid) {
                if (specialPaidPay.get(index)) VirtualPage.QUOTE_PAY else VirtualPage.QUOTE_READ
            } else {
                it
            }
        }
    }

    override fun handleMapping() {

        WRLog.log(Log.ASSERT, TAG, "handleMapping #1 chapterUid: $quoteChapterUid, rangeMap: $rangeQueue")

        // Clears the state left by an earlier mapping, so repeated calls such as after
        // setQuoteRange do not stack ranges or paid marks.
        rangeQueue.clear()
        specialPaidPay.clear()
        pageCount = 0

        //免费读
        if (MemberShipPresenter.canBookFreeReading(book)
            || !isNeedPayChapter(book, quoteChapterUid)) {
            super.handleMapping()
            return
        }
        //范围
        val range = quoteRange.split("-").toTypedArray()
        // A range with more than one dash, such as 1-2-3, is not used, and the whole book is
        // mapped instead.
        if (range.size > 2) {
            WRLog.log(Log.DEBUG, TAG, "handleQuoteRange quoteRange: $quoteRange")
            super.handleMapping()
            return
        }
        // Example: "120-180" gives 120 and 180, and "120" gives 120 and 121. An unparseable start
        // becomes 0 and an unparseable end becomes 1.
        val minRangeIdx = Optional.fromNullable(Ints.tryParse(range[0])).or(0)
        val maxRangeIdx = if (range.size > 1) {
            Optional.fromNullable(Ints.tryParse(range[1])).or(1)
        } else {
            minRangeIdx + 1
        }
        //批次信息
        WRLog.log(Log.DEBUG, TAG, "testData2ViewCore handleMapping1 : ${quoteChapterUid}; ${cursor.isChapterDownload(quoteChapterUid)}; ${cursor.isChapterNeedTypeSetting(quoteChapterUid)}")
        // The page-accurate path needs the chapter both downloaded and already typeset, because it
        // reads the intervals of real pages.
        if (cursor.isChapterDownload(quoteChapterUid) && !cursor.isChapterNeedTypeSetting(quoteChapterUid)) {
            //已经有解析批次
            WRLog.log(Log.DEBUG, TAG, "testData2ViewCore handleMapping2")
            //对应章节
            val chapterIndex = cursor.getChapterIndex(quoteChapterUid)
            val chapterSequence = chapterIndex?.sequence ?: 0
            // 起始page
            val startPage = chapterIndex?.pageOffset ?: 0
            // 章节页数
            val totalPageCount = if (chapterIndex?.isReady() == true) chapterIndex.pages.size else 0
            // uid对应章节结束
            val endPage = startPage + totalPageCount
            //找到分享句子的起始和结束page
            var rangeStartPage = -1
            var rangeEndPage = -1
            // Later pages overwrite earlier matches, so the last page containing each bound wins.
            // The start test is [a,b) and the end test is (a,b], so a quote ending exactly on a
            // page boundary stays on the earlier page.
            for (i in startPage until endPage) {
                val cursorRange: IntArray = cursor.pageInterval(i)
                //分享句子的范围
                val startInChar = cursor.dataPos2UiPosInChar(quoteChapterUid, minRangeIdx)
                val endInChar = cursor.dataPos2UiPosInChar(quoteChapterUid, maxRangeIdx)
                if (cursorRange[0] <= startInChar && cursorRange[1] > startInChar) {
                    rangeStartPage = i
                }
                if (cursorRange[0] < endInChar && cursorRange[1] >= endInChar) {
                    rangeEndPage = i
                }
            }
            if (rangeStartPage >= 0 && rangeEndPage < 0) {
                //自动计算的结束page,有问题  设置成与起始page相同
                WRLog.log(Log.INFO, TAG,
                    String.format("handleQuoteRange and end invalid: bookId[%s], chapterUid[%d], range[%s], rangePage[%d,%d]",
                        cursor.bookId, quoteChapterUid, quoteRange, rangeStartPage, rangeEndPage))
                rangeEndPage = rangeStartPage
            }
            // Example: with chapter pages 10 to 14 and the quote on page 12, pages 11 and 13
            // become plain margins and 10 and 14 become paid edges, five pages in all. Each step
            // stops at the chapter's own first or last page.
            if (rangeStartPage >= 0 && rangeEndPage >= 0) {
                //页眉
                if (rangeStartPage - 1 >= startPage) {
                    rangeStartPage--
                }
                //再向前扩展一页，并标记为付费页
                if (rangeStartPage - 1 >= startPage) {
                    rangeStartPage--
                    specialPaidPay.append(rangeStartPage, true)
                }
                //页尾
                if (rangeEndPage + 1 < endPage) {
                    rangeEndPage++
                }
                //再向后扩展一页，并标记为付费页
                if (rangeEndPage + 1 < endPage) {
                    rangeEndPage++
                    specialPaidPay.append(rangeEndPage, true)
                }
            } else {
                WRLog.log(Log.WARN, TAG,
                    String.format("handleQuoteRange: bookId[%s], chapterUid[%d], range[%s], rangePage[%d,%d]",
                        cursor.bookId, quoteChapterUid, quoteRange, rangeStartPage, rangeEndPage))
                //找不到句子所在页时，只展示章节首页并标记为付费页
                rangeStartPage = startPage
                rangeEndPage = rangeStartPage
                specialPaidPay.append(startPage, true)
            }
            if (!isNeedPayUnitBook) {
                //针对非全章收费的书籍分享UI，将其余章节的dataPage也进行映射,按需付费书籍只展示该章节
                val chapterIndexList = cursor.chapters()
                val chapterSize = chapterIndexList.size
                var currentChapterSequence = 0
                // If the quoted chapter is not found in the list, currentChapterSequence stays 0
                // and the mapping after the quote starts from chapter 1.
                for (chapterIdx in 0 until chapterSize) {
                    if (chapterIndex != null && chapterIndexList[chapterIdx].id == chapterIndex.id) {
                        currentChapterSequence = chapterIdx
                        break
                    }
                }
                //当前章节前的章节页面映射
                buildMapping(0, currentChapterSequence)
                //分享UI的实际映射
                rangeQueue.offer(Pair.create(Range.closedOpen(pageCount, pageCount + rangeEndPage - rangeStartPage + 1),
                    Range.closedOpen(rangeStartPage, rangeEndPage + 1)))
                //分享UI的实际页数
                pageCount += rangeEndPage - rangeStartPage + 1
                //当前章节后的章节页面映射
                buildMapping(currentChapterSequence + 1, this.chapters().size)
                //映射摘要，结果未使用
                String.format("handleQuoteRange : pageOffset[%d,%d,%d], uid[%d], , rangeMap[%s,%d], quote[%d,%d]",
                        startPage, totalPageCount, cursor.pageCount(), quoteChapterUid, rangeQueue, pageCount, rangeStartPage, rangeEndPage)
            } else {
                //全章收费书籍，试读章节包含分享章节，则不存在特殊映射，直接处理分享UI的实际映射
                val minFreeChapterIndex = book.maxFreeChapter
                // This matches when chapterSequence is one past maxFreeChapter. Data pages from 0
                // up to the chapter start are then shown one to one, so view page n is data page n
                // for that stretch.
                if (minFreeChapterIndex == chapterSequence - 1) {
                    //试读章节含有分享章节，且分享章节有效
                    if (startPage > 0) {
                        val newRange = Range.closedOpen(0, startPage)
                        rangeQueue.offer(Pair.create(newRange, newRange))
                        //试读章节的实际页数
                        pageCount = startPage
                    }
                } else {
                    // A found but unmarked rangeStartPage means the expansion stopped at the
                    // chapter's first page, so rangeStartPage - 1 equals startPage - 1. The page
                    // before the chapter becomes view page 0, marked paid, while pageCount is
                    // still 0.
                    if (rangeStartPage > 0 && !specialPaidPay.get(rangeStartPage)) {
                        specialPaidPay.put(rangeStartPage - 1, true)
                        //非试读章节且章节含有分享句子
                        // 生成分享章节间的映射，进行多次特殊映射工作
                        val specialVo = Range.closedOpen(startPage - 1, startPage)
                        //前一章节的页眉特殊映射
                        rangeQueue.offer(Pair.create(Range.closedOpen(0, 1), specialVo))
                        pageCount += 1
                    }
                }
                //分享页面的实际展示映射
                rangeQueue.offer(Pair.create(Range.closedOpen(pageCount, pageCount + rangeEndPage - rangeStartPage + 1),
                    Range.closedOpen(rangeStartPage, rangeEndPage + 1)))
                //分享页的实际页数
                pageCount += rangeEndPage - rangeStartPage + 1
                //后一章节页尾的特殊映射
                if (!specialPaidPay.get(rangeEndPage) && rangeEndPage + 1 < cursor.pageCount()) {
                    specialPaidPay.put(rangeEndPage + 1, true)
                    val specialVo = Range.closedOpen(endPage, endPage + 1)
                    rangeQueue.offer(Pair.create(Range.closedOpen(pageCount, pageCount + 1), specialVo))
                    pageCount += 1
                }
                //映射摘要，结果未使用
                String.format("handleQuoteRange : uid[%d], freeChapterIdx[%d,%d], rangeMap[%s,%d], quote[%d,%d]",
                        quoteChapterUid, minFreeChapterIndex, chapterSequence, rangeQueue, pageCount, rangeStartPage, rangeEndPage)
            }
            WRLog.log(Log.ASSERT, TAG,
                String.format("handleMapping #3 chapterUid: %d, rangeMap: %s", quoteChapterUid, rangeQueue))

        } else if (cursor.chapters().isEmpty()) {
            //无批次信息，所有章节不满足
            WRLog.log(Log.DEBUG, TAG, "testData2ViewCore handleMapping2")
            super.handleMapping()
        } else {
            //直接设定分享页为唯一展示页
            WRLog.log(Log.DEBUG, TAG, "testData2ViewCore handleMapping3")
            // Without a chapter index this returns with an empty rangeQueue and pageCount 0.
            val chapterIndex = cursor.getChapterIndex(quoteChapterUid) ?: return
            val pageOffset = chapterIndex.pageOffset
            // Maps one view page to the chapter's first data page, because without typeset pages
            // the quote's exact page cannot be located.
            val newRange = Range.closedOpen(pageOffset, pageOffset + 1)
            rangeQueue.offer(Pair.create(Range.closedOpen(0, 1), newRange))
            pageCount = 1
            if (isChapterNeedPay(quoteChapterUid)) {
                specialPaidPay.append(pageOffset, true)
            }
        }
    }

    override fun pageCount(): Int {
        // Reports the quote-view page total built by handleMapping, not the wrapped cursor's page
        // count.
        return pageCount
    }

    fun setQuoteRange(quoteChapterUid: Int, quoteRange: String) {
        // Only stores the values. The existing mapping stays until handleMapping runs again, and
        // the wrapped cursor is not given the new uid here.
        this.quoteChapterUid = quoteChapterUid
        this.quoteRange = quoteRange
    }

    companion object {
        private val TAG = "WRQuoteReaderCursor"
    }
}
