/*
 * Handles taps on the review-underlined text of one PageView and picks the review data to show.
 * refreshData pulls chapter reviews, other users' underlines and the user's own reviews from the
 * page, and marks paragraph line types. While a popup shows, it re-resolves that popup at the last
 * DOWN position. onLogicTouchEvent records the character under DOWN; on an UP over that same
 * normal character it asks findShowReview. findShowReview prefers an underline that the user's own
 * ranges overlap enough, then merged own reviews, then a plain underline. insertReview turns UI
 * positions into data positions and builds a new review with nearby context text.
 */
package com.tencent.calvaza.reader.container.touch

import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.reader.container.extra.ReviewUIData
import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.google.common.base.Strings
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.reader.container.extra.RangeUIData
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.reader.container.touchHandler.TurnPageConfig
import com.tencent.calvaza.reader.container.viewmodel.MyReviewsRangeUIData
import com.tencent.calvaza.reader.container.viewmodel.UIUnderLine
import com.tencent.calvaza.reader.domain.Node
import com.tencent.calvaza.reader.domain.PositionType
import com.tencent.calvaza.reader.domain.UnderlineType
import com.tencent.calvaza.reader.parser.css.CSS
import com.tencent.calvaza.util.DevRuntimeException
import com.tencent.calvaza.util.WRLog
import com.tencent.wrbus.pb.WrEinkReadingActionOuterClass
import moai.feature.Features
import kotlin.math.floor

/**
 * Wraps this item's single review in a new mutable list.
 */
fun ReviewUIData.toReviewList(): List<Review> {
    val reviewList = mutableListOf<Review>()

    reviewList.add(review)
    return reviewList
}

class ReviewInduceTouch(private val mContext: Context, private val mSourceView: PageView?) : TouchInterface {
    var readerActionHandler: PageViewActionDelegate? = null
        private set

    fun setReaderActionHandler(readerActionHandler: PageViewActionDelegate?) {
        this.readerActionHandler = readerActionHandler
    }
    private var myReviews: List<ReviewUIData>? = null
    private var underLines: List<UIUnderLine>? = null
    /**
     * STATUS_INIT, or STATUS_SHOWING_LINE after a tap opened a popup.
     */
    private var status = 0
    /**
     * Character under the last DOWN that hit inner text; a DOWN that misses text leaves the old
     * value.
     */
    private var downUiPosInChar: Int = 0
    /**
     * Reusable output buffer for coordinate2Position, overwritten on each lookup.
     */
    private val cachePositionInfo = Node.PositionInfo()
    private var isKolAuthor = false
    var directWriteReviewHappen = false
        private set

    fun setDirectWriteReviewHappen(directWriteReviewHappen: Boolean) {
        this.directWriteReviewHappen = directWriteReviewHappen
    }

    /**
     * An UP counts as a tap on the same text only if it lands inside the text and on the exact
     * character recorded at DOWN.
     */
    private fun checkIsClickInner(x: Int, y: Int, uiPosInChar: Int): Boolean {
        return mSourceView != null && mSourceView.page.coordinate2Position(x, y, cachePositionInfo) == PositionType.INNER && uiPosInChar == cachePositionInfo.uiPosInChar
    }

    /**
     * A DevRuntimeException from the page is logged and treated as a non-normal character, so the
     * tap shows nothing.
     */
    private fun checkIsNormalChar(uiPosInChar: Int): Boolean {
        try {
            return mSourceView?.page?.isNormalChar(uiPosInChar) ?: false
        } catch (e: DevRuntimeException) {
            WRLog.log(Log.DEBUG, TAG, "弹出review crash时，第" + mSourceView?.page?.page + "页", e)
            return false
        }

    }

    /**
     * With refreshChapterReview set, only the filtered chapter list is pushed to the view;
     * otherwise the page's underline and own-review data are rebuilt.
     */
    fun refreshData(refreshChapterReview: Boolean) {
        if (mSourceView == null) {
            WRLog.log(Log.ERROR, TAG, "refreshData failed because of mSourceView is null")
            return
        }

        if (!mSourceView.page.isInit) {
            WRLog.log(Log.ERROR, TAG, "refreshData failed because of mSourceView.getPage() is null")
            return
        }

        if (refreshChapterReview) {
            if (mSourceView.page.chapterReviews == null) return

            // Keeps reviews with content that either have attr bit 0x20 set or belong to the
            // current account, ordered by rank.
            val reviews = mSourceView.page.chapterReviews?.filter {
                if (it.content.isNullOrEmpty()) false
                else {
                    if ((it.attr and 0x20) > 0 || AccountManager.getInstance().isMySelf(it.author)) true
                    else false
                }
            }?.sortedBy { it.rank }
            mSourceView.updateReviews(reviews)

        } else {
            val tempUnderLines = mSourceView.page.pageReviews
            val tempMyReviews = mSourceView.page.pageMyReview
            // Returns early and keeps the previous data when the page has neither list.
            if (tempUnderLines == null && tempMyReviews == null) {
                return
            }
            resetData()
            val handler = readerActionHandler
            // Other users' underlines are kept only if a handler exists and the book does not hide
            // reviews; otherwise they stay null after resetData. Own reviews are always kept.
            if (handler != null && !BookHelper.isHideReview(handler.bookExtra)) {
                refreshLineType(tempUnderLines, false)
                underLines = tempUnderLines
            }
            refreshLineType(tempMyReviews, true)
            myReviews = tempMyReviews

            // Re-resolves an open popup at the last DOWN so it shows the new data.
            // handleMyUnderLine is false here, so page underlines are not consulted, and when
            // nothing matches the review list is cleared.
            if (status == STATUS_SHOWING_LINE) {
                val data = findShowReview(downUiPosInChar, false)
                if (data is MyReviewsRangeUIData) {
                    mSourceView.showMyReviews(data)
                } else if (data is UIUnderLine) {
                    mSourceView.updateUnderLine(data)
                } else if (data is ReviewUIData) {
                    mSourceView.updateReview(listOf(data))
                } else {
                    mSourceView.updateReview(emptyList())
                }
            }
        }
        this.isKolAuthor = readerActionHandler?.isKolAuthor() ?: false
    }

    fun resetData() {
        underLines = null
        myReviews = null
    }

    fun resetStatus() {
        status = STATUS_INIT
    }

    /**
     * Only whole-chapter mode can show anything; with the default false it returns false. The
     * filter is the same one refreshData uses.
     */
    fun showReviewPopupList(wholeChapter: Boolean = false): Boolean {
        if (wholeChapter) {
            mSourceView ?: return false
            val chapterReviews = mSourceView.page?.chapterReviews?.filter {
                if (it.content.isNullOrEmpty()) false
                else {
                    if ((it.attr and 0x20) > 0 || AccountManager.getInstance().isMySelf(it.author)) true
                    else false
                }
            }?.sortedBy { it.rank }
            if (chapterReviews != null && chapterReviews.size > 0) {
                mSourceView.showReview(null, chapterReviews, -2, -2, null, true)
                return true
            }
        }
        return false
    }

    fun insertReview(startPos: Int, endPos: Int, content: String, abs: String, chapterTitle: String, chapterIdx: Int,
                     secretType: Int, atUserVids: List<String>?,
                     topicRanges: List<String>?, star: Int,
                     htmlContent: String, requestId: String, translate: CSS.WrTranslate?): Review? {
        // Returns null when there is no view, page or cursor.
        val sourceView = mSourceView
        sourceView?.page?.let { page ->
            val cursor = page.cursor ?: return null
            val reviewAction = cursor.reviewAction

            // Int.MIN_VALUE as the chapter index creates a review with no chapter, range or
            // context.
            if (chapterIdx == Int.MIN_VALUE) {
                return reviewAction?.newReview(Int.MIN_VALUE, Int.MIN_VALUE, "", "", content, "", "",
                        secretType, atUserVids, topicRanges, star, htmlContent, requestId, translate, false, null)
            }

            var rangeStrInChar = ""
            // 起止位置为 -2 时不带范围；起点为 -1 时取本页第一个字
            if (startPos == -2 || endPos == -2) {
                rangeStrInChar = ""
            } else {
                // A start of -1 means the page's first character, or stays -1 if the page interval
                // is empty.
                val startPos1 = if (startPos == -1) {
                    page.intervalInChar().getOrElse(0) { startPos }
                } else {
                    startPos
                }
                val pos = cursor.uiPos2dataPosInChar(page.chapterUid, startPos1)
                rangeStrInChar = "${pos}"

                // The end is stored exclusive, as endPos + 1 converted to a data position: with an
                // identity conversion, UI range 5..9 gives "5-10". Without an end only the start
                // is stored.
                if (endPos != -1) {
                    val end = cursor.uiPos2dataPosInChar(page.chapterUid, endPos + 1)
                    rangeStrInChar = "$rangeStrInChar-$end"
                }
            }

            // For an excerpt of at most four characters, the head adds context. With a start-end
            // range, up to ten characters on each side surround it; with no range, the chapter's
            // opening characters are used. Line breaks are stripped, and any exception gives an
            // empty head.
            val head = kotlin.runCatching {
                val absChars = abs.toCharArray()
                if (absChars.size <= 4 && rangeStrInChar.contains("-")) {
                    val preContent = cursor.getContentInChar(page.chapterUid, Math.max(startPos - 10, 0), startPos - 1, false)
                            .replace("[\\r\\n]".toRegex(), "")
                    val tailContent = cursor.getContentInChar(page.chapterUid, endPos + 1, endPos + 10, false)
                            .replace("[\\r\\n]".toRegex(), "")
                    return@runCatching "$preContent$abs$tailContent"
                }

                if (abs.toCharArray().size <= 4 && rangeStrInChar.isEmpty()) {
                    return@runCatching cursor.getContentInChar(page.chapterUid, 0, 10, false)
                            .replace("[\\r\\n]".toRegex(), "")
                }
                return@runCatching ""
            }.getOrElse {
                ""
            }
            return reviewAction?.newReview(page.chapterUid, chapterIdx, chapterTitle, rangeStrInChar, content, head, abs,
                    secretType, atUserVids, topicRanges, star, htmlContent, requestId, translate, false, null)
        }
        return null
    }

    /**
     * Hides the popup only when a status is set, then returns to STATUS_INIT.
     */
    override fun cancel() {
        if (status != STATUS_INIT) {
            mSourceView?.hideReviewInduce()
            resetStatus()
        }
    }

    /**
     * Intercepts only while a popup status is set.
     */
    override fun interceptTouch(ev: MotionEvent): Boolean {
        return status == STATUS_SHOWING_RECT || status == STATUS_SHOWING_LINE
    }

    /**
     * Returns true only for an UP that opened a popup; DOWN and other actions are never consumed.
     */
    override fun onLogicTouchEvent(event: MotionEvent): Boolean {
        var result = false
        if (mSourceView == null) {
            return result
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_CANCEL -> {
                cancel()
            }
            MotionEvent.ACTION_DOWN -> {
                // Every DOWN resets status. The touch is moved from view space into page content
                // space by subtracting the content margins.
                status = STATUS_INIT
                val x = (event.x - mSourceView.pageViewContentLeftMargin).toInt()
                val y = (event.y - mSourceView.pageViewContentTopMargin).toInt()
                if (mSourceView.page.coordinate2Position(x, y, cachePositionInfo) == PositionType.INNER) {
                    downUiPosInChar = cachePositionInfo.uiPosInChar
                    WRLog.log(Log.DEBUG, TAG, "downUiPosInChar赋值时，第" + mSourceView.page.page + "页")
                }
            }

            MotionEvent.ACTION_UP -> {
                val x = (event.x - mSourceView.pageViewContentLeftMargin).toInt()
                val y = (event.y - mSourceView.pageViewContentTopMargin).toInt()
                if (checkIsClickInner(x, y, downUiPosInChar) && checkIsNormalChar(downUiPosInChar)) {
                    val data = findShowReview(downUiPosInChar, true)
                    if (data != null) {
                        //处理边界热区问题
                        if (mSourceView.page.cursor.readConfig().openEdgeClickTurnPage) {
                            // With edge-click page turning on, the rule below applies to a range
                            // longer than ten characters (3..20 counts as 18) on a horizontal
                            // single-page layout. Taps in the left or right turn-page strips
                            // return false and stay unconsumed. When the layout type is unknown,
                            // this check is skipped.
                            if (data.endPos - data.startPos + 1 > 10
                                    && !mSourceView.page.cursor.readConfig().isLayoutVertically) {
                                val isDoublePageLayout = mSourceView.actionHandler?.pageContainer?.isDoublePageLayout
                                if (isDoublePageLayout != null && !isDoublePageLayout) {
                                    if (x < TurnPageConfig.leftEdgeClickOffset
                                            || x > mSourceView.width - mSourceView.mContentLeftMargin - mSourceView.mContentRightMargin - TurnPageConfig.rightEdgeClickOffset) {
                                        return false
                                    }
                                }
                            }
                        }
                        // A single ReviewUIData takes the same showMyReviews path as merged own
                        // reviews.
                        if (data is MyReviewsRangeUIData) {
                            mSourceView.showMyReviews(data)
                        } else if (data is ReviewUIData) {
                            mSourceView.showMyReviews(data)
                        } else if (data is UIUnderLine) {
                            mSourceView.showUnderLineReview(data)
                        }
                        status = STATUS_SHOWING_LINE
                        result = true
                        KVLog.EInkLauncher.Reading_Hot_Underline_Dotted_Line_Touch.report()
                        BusLog.Reading.contentPage.report(WrEinkReadingActionOuterClass.WrEinkReadingAction.click_idea_underline, "book_id:${readerActionHandler?.bookId}")
                    }
                }
            }
            else -> {
            }
        }
        return result
    }

    /**
     * First entry whose range contains the position, or null.
     */
    private fun findConnectedRange(list: List<ReviewLogicData>, uiPos: Int): ReviewLogicData? {
        return list.firstOrNull { it.range.contains(uiPos) }
    }

    /**
     * 判断review是否需要展示
     * 点评没有点评内容；点评没有范围；作者为null
     * 书籍隐藏点评，且不是当前登录用户的点评
     */

    private fun isIgnoreReview(review: Review?): Boolean {
        if (review == null) {
            WRLog.log(Log.ERROR, TAG, "review is null")
            return true
        }
        val author = review.author
        if (author == null) {
            WRLog.log(Log.ERROR, TAG, "review.getAuthor() is null")
            return true
        }
        if (Strings.isNullOrEmpty(review.content)) {
            return true
        }
        if (Strings.isNullOrEmpty(review.range)) {
            return true
        }
        // Books that hide reviews still show the logged-in user's own ones; the check is skipped
        // when there is no bookExtra.
        val bookExtra = readerActionHandler?.bookExtra
        if (bookExtra != null && BookHelper.isHideReview(bookExtra) &&
                AccountManager.getInstance().currentLoginAccountVid != author.userVid) {
            return true
        }
        return false
    }

    /**
     * Merges newData with each entry whose range is connected to its growing range (touching
     * closed ranges count), spans the ranges, pools their reviews, and puts newData in their
     * place. For example, [1,5] and [8,9] with a new [4,8] become one [1,9]. Always returns true.
     */
    private fun mixRange(datas: MutableList<ReviewLogicData>, newData: ReviewLogicData): Boolean {
        val mixData = ArrayList<ReviewLogicData>()
        for (data in datas) {
            if (data.range.isConnected(newData.range)) {
                mixData.add(data)
                newData.range = newData.range.span(data.range)
                newData.list.addAll(data.list)
            }
        }
        datas.removeAll(mixData)
        datas.add(newData)
        return true
    }

    /**
     * Null when own reviews are not loaded; otherwise a list, possibly empty, of those containing
     * the position.
     */
    private fun findMyReview(uiCharPos: Int): List<ReviewUIData>? {
        return if (myReviews != null) {
            val result = ArrayList<ReviewUIData>()
            myReviews?.forEach {
                if (it.contains(uiCharPos)) {
                    result.add(it)
                }
            }
            result
        } else {
            null
        }
    }

    /**
     * myUnderlineRangeRate is the FeatureReviewRangeCross value as a fraction, so 60 gives 0.6. An
     * overlap counts only if its length() reaches floor(underline length() × rate): an underline
     * of length 10 at 0.5 needs 5.
     */
    private fun findShowReview(uiCharPos: Int, handleMyUnderLine: Boolean,
                               myUnderlineRangeRate: Float = Features.get<Int>(FeatureReviewRangeCross::class.java).toFloat() / 100f): RangeUIData? {
        //找点击位置所有是想法
        val reviewUIDatas = findMyReview(uiCharPos)

        //找点击位置所有线段划线
        val underLineUIData = findUnderLine(uiCharPos)

        // 点击位置落在页面划线上时，判断它与点击位置的划线是否足够重合
        if (handleMyUnderLine) {
            // On a tap, a page underline at the position decides the result by itself. If the
            // other-users underline there overlaps it enough, that underline is returned with the
            // page underline as its action range and every own review at the position attached.
            // Otherwise the result is the own review with exactly the page underline's bounds, or
            // null.
            val underlineUIData = mSourceView?.page?.underLineData?.firstOrNull { it.contains(uiCharPos) }
            if (underlineUIData != null) {
                val underLineShow = RangeUIData(underlineUIData.startPos, underlineUIData.endPos)
                if (underLineUIData != null) {
                    val originUnderLine = RangeUIData(underLineUIData.startPos, underLineUIData.endPos)
                    val myUnderLine = underLineShow.intersect(originUnderLine)
                    if (myUnderLine != null && myUnderLine.length() >= floor(originUnderLine.length() * myUnderlineRangeRate)) {
                        underLineUIData.topActionRange = IntRange(underLineShow.startPos, underLineShow.endPos)
                        underLineUIData.prefixMyReview = reviewUIDatas?.map {
                            it.review
                        } ?: emptyList()
                        return underLineUIData
                    }
                }
                return if (reviewUIDatas != null) reviewUIDatas.firstOrNull {
                    underlineUIData.startPos == it.startPos && underlineUIData.endPos == it.endPos
                } else {
                    null
                }
            }


        }
        // Own reviews that overlap the other-users underline enough are attached to it, and their
        // combined bounds become its action range.
        if (reviewUIDatas != null && reviewUIDatas.size > 0 && underLineUIData != null) {
            val itr = ArrayList<Review>()
            var spanStart = reviewUIDatas.getOrNull(0)?.startPos ?: Int.MAX_VALUE
            var spanEnd = reviewUIDatas.getOrNull(0)?.endPos ?: Int.MIN_VALUE
            for (it in reviewUIDatas) {
                val originUnderLine = RangeUIData(underLineUIData.startPos, underLineUIData.endPos)
                val myUnderLine: RangeUIData? = RangeUIData(it.startPos, it.endPos).intersect(originUnderLine)
                if (myUnderLine == null || myUnderLine.length() < floor(originUnderLine.length() * myUnderlineRangeRate)) {
                    continue
                }
                itr.add(it.review)
                spanStart = Math.min(spanStart, it.startPos)
                spanEnd = Math.max(spanEnd, it.endPos)
            }
            if (itr.size > 0) {
                underLineUIData.topActionRange = IntRange(spanStart, spanEnd)
                underLineUIData.prefixMyReview = itr
                return underLineUIData
            }
        }
        // Otherwise all own reviews at the position merge into one MyReviewsRangeUIData spanning
        // them, so 3..8 and 6..12 give 3..12.
        if (reviewUIDatas != null && reviewUIDatas.size > 0) {
            // 合并点击位置所有想法的范围
            var spanStart = reviewUIDatas.getOrNull(0)?.startPos ?: Int.MAX_VALUE
            var spanEnd = reviewUIDatas.getOrNull(0)?.endPos ?: Int.MIN_VALUE
            for (it in reviewUIDatas) {
                spanStart = Math.min(spanStart, it.startPos)
                spanEnd = Math.max(spanEnd, it.endPos)
            }
            val mainUiDatas = reviewUIDatas.map { it.review }
            return MyReviewsRangeUIData(spanStart, spanEnd, mainUiDatas)
        }
        // A plain underline is returned with any action range or attached reviews from an earlier
        // call cleared, because the same object stays in underLines.
        if (underLineUIData != null) {
            underLineUIData.topActionRange = null
        }

        if (underLineUIData != null) {
            underLineUIData.prefixMyReview = emptyList()
        }


        return underLineUIData
    }

    private fun findUnderLine(uiPosInChar: Int): UIUnderLine? {
        return underLines?.firstOrNull { it.contains(uiPosInChar) }
    }

    /**
     * Marks every non-empty paragraph that each range touches with MY_REVIEW or OTHER_REVIEW over
     * the range's bounds, passing the range's translate mode.
     */
    private fun refreshLineType(reviews: List<RangeUIData>?, isMyReview: Boolean) {
        val page = mSourceView?.page ?: return
        reviews?.forEach { rev ->
            page.content.forEach { par ->
                if (par.lengthInChar() >= 1 && rev.isConnected(par.posInChar(), par.endPosInChar())) {
                    if (isMyReview) {
                        par.setLineType(rev.startPos, rev.endPos, UnderlineType.MY_REVIEW, 0, rev.rangeTranslateMode)
                    } else {
                        par.setLineType(rev.startPos, rev.endPos, UnderlineType.OTHER_REVIEW, 0, rev.rangeTranslateMode)
                    }
                }
            }
        }
    }

    companion object {
        const val ANIMATION_DURATION = 300
        const val ANIMATION_DELAY_RUN = 320
        private const val STATUS_INIT = 0
        //state
        private const val STATUS_SHOWING_RECT = 1
        private const val STATUS_SHOWING_LINE = 2
        private val TAG = "ReviewInduceTouch"

        /**
         * Builds an anchor frame for a range clipped to the page. One line gives a zero-width rect
         * at that line's centre: left 10, right 30 and margin 20 give 40. Several lines run from
         * the last line's centre (left) to the first line's centre (right), and from the first top
         * to the last bottom. If no lines are found, an empty Rect is returned.
         */
        fun calculateFrameInPageInChar(pageView: PageView, startUiPosInChar: Int, endUiPosInChar: Int): Rect {
            val page = pageView.page ?: return Rect()
            val intersection = IntArray(2)
            page.intersection(startUiPosInChar, endUiPosInChar, intersection)
            //calculate selected font box
            val pageViewContentLeftMargin = pageView.pageViewContentLeftMargin
            val pageViewContentTopMargin = pageView.pageViewContentTopMargin
            val lineRects = ArrayList<Rect>()
            page.getLineRect(intersection[0], intersection[1], lineRects)
            if (lineRects.size > 0) {
                //問題要轉換坐標系
                val frameRect = Rect()
                if (lineRects.size == 1) {
                    frameRect.top = lineRects[0].top + pageViewContentTopMargin
                    frameRect.left = (lineRects[0].left + lineRects[0].right) / 2 + pageViewContentLeftMargin
                    frameRect.bottom = lineRects[0].bottom + pageViewContentTopMargin
                    frameRect.right = frameRect.left
                } else {
                    frameRect.top = lineRects[0].top + pageViewContentTopMargin
                    frameRect.right = (lineRects[0].left + lineRects[0].right) / 2 + pageViewContentLeftMargin
                    frameRect.bottom = lineRects[lineRects.size - 1].bottom + pageViewContentTopMargin
                    frameRect.left = (lineRects[lineRects.size - 1].left + lineRects[lineRects.size - 1].right) / 2 + pageViewContentLeftMargin
                }
                // Moves the frame from page-view space into the parent's visible area by adding
                // the view's top and subtracting the parent's vertical scroll.
                frameRect.offset(0, pageView.top - (pageView.parent as View).scrollY)
                return frameRect
            }
            return Rect()
        }
    }
}
