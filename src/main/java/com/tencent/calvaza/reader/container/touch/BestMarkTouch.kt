/*
 * Tracks the best marks of the current reader page, merges each with overlapping valid reviews,
 * and reacts to taps on them. refreshData decides from the action handler's book extra whether
 * marks are enabled and, if so, rebuilds the list from the page. getUIDataAtPos, onClickUnderline
 * and refreshLineType then read that list, and each does nothing while marks are disabled. During
 * a rebuild, the current user is added to or removed from each mark's users, depending on whether
 * one of the page's underlines encloses the mark. The selected action underline is then re-pointed
 * to the rebuilt entry with the same content id.
 */
package com.tencent.calvaza.reader.container.touch

import android.content.Context
import android.util.Log
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.reader.container.extra.BestBookMarkUIData
import com.tencent.calvaza.reader.container.extra.BestBookMarkUIDataWithExtras
import com.tencent.calvaza.reader.container.extra.ReviewUIData
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.container.touch.selection.SelectionType
import com.tencent.calvaza.reader.domain.Page
import com.tencent.calvaza.reader.domain.UnderlineType
import com.tencent.calvaza.reader.plugin.underline.UnderlineStyle
import com.tencent.calvaza.reader.plugin.underline.UnderlineTouch
import com.tencent.calvaza.reader.container.extra.RangeUIData
import com.tencent.calvaza.reader.container.extra.toUnion
import com.tencent.calvaza.util.WRLog
import com.tencent.wrbus.pb.WrEinkReadingActionOuterClass.WrEinkReadingAction as ReadingAction

class BestMarkTouch(context: Context, pageView: PageView) : UnderlineTouch(context, pageView), GetCurrentUserAction {
    /**
     * Rebuilt on each enabled refresh, in the order of the page's best-mark data, with inverted
     * ranges skipped.
     */
    private val bestMarkUIData = ArrayList<BestBookMarkUIDataWithExtras>()
    /**
     * Stays false until refreshData runs with a handler whose book extra does not hide reviews.
     */
    private var enabled: Boolean = false

    private fun refreshBestMark(page: Page) {
        // A page without best-mark data keeps the previous list, since the clear comes after this
        // return.
        val pageContentBestMarkData = page.pageBestMarkData ?: return
        bestMarkUIData.clear()

        val currentUser = this.currentUser
        val underlines = page.underLineData

        pageContentBestMarkData.forEach { bestMarkUIData ->
            if (bestMarkUIData.startPos > bestMarkUIData.endPos) {
                return@forEach
            }
            val data = joinReviews(page, bestMarkUIData)
            var containTarget = false
            if (currentUser != null && underlines != null) {
                // Only the first enclosing underline is linked, and finding one counts the current
                // user among the mark's users.
                underlines.find { it.encloses(bestMarkUIData.startPos, bestMarkUIData.endPos) }?.let {
                    data.underline = it
                    containTarget = true
                }
            }

            val bestMarkContent = bestMarkUIData.bestMarkContent
            if (containTarget) {
                // Adds the user at the front only once, so repeated refreshes don't double-count.
                // E.g. users [A] with count 5, when B has an enclosing underline, become [B, A]
                // with count 6.
                if (!bestMarkContent.users.contains(currentUser)) {
                    bestMarkContent.users.add(0, currentUser)
                    bestMarkContent.totalCount++
                }
            } else if (currentUser != null && bestMarkContent.users.contains(currentUser)) {
                bestMarkContent.users.remove(currentUser)
                bestMarkContent.totalCount--
            }

            this.bestMarkUIData.add(data)
        }
        (actionUnderline as? BestBookMarkUIData)?.let { bestMarkUIData ->
            val dataToShow = this.bestMarkUIData.find {
                it.bestMarkContent.bestMarkContentId == bestMarkUIData.bestMarkContent.bestMarkContentId
            }
            actionUnderline = dataToShow
            if (isShowingActionView) {
                    dataToShow?.let {
                        WRLog.log(
                                Log.DEBUG, TAG, "updateBestMark"
                        )
                        mSourceView?.updateBestMark(it)
                    }
                }
        }
    }

    /**
     * When ranges overlap, the first entry in list order whose range contains pos wins.
     */
    override fun getUIDataAtPos(pos: Int): RangeUIData? {
        if (!enabled) {
            return null
        }
        return bestMarkUIData.firstOrNull {
            it.contains(pos)
        }
    }

    override fun onClickUnderline(uiData: RangeUIData) {
        if (!enabled) {
            return
        }
        // Other range types are ignored.
        if (uiData !is BestBookMarkUIDataWithExtras) {
            return
        }

        mSourceView?.let { sourceView ->
            setShowingActionView(true)
            val frameInChar = ReviewInduceTouch.calculateFrameInPageInChar(
                    sourceView, uiData.startPos,
                    uiData.endPos
            )
                // A mark without joined reviews opens the normal selection toolbar over its
                // content range. One with reviews shows the best-mark frame and logs an
                // idea-underline click.
                if (uiData.reviews.isNullOrEmpty()) {
                    val bestMarkContent = uiData.bestMarkContent
                    mWeTeXToolbar?.show(
                            SelectionType.NORMAL,
                            bestMarkContent.rangeStart,
                            bestMarkContent.rangeEnd,
                            false
                    )
                } else {
                    sourceView.showBestMark(
                            frameInChar,
                            uiData
                    )
                    BusLog.Reading.contentPage
                            .report(
                                    ReadingAction.click_idea_underline,
                                    "book_id:" + sourceView.page.bookId
                            )
                }

            // The detail click is logged only while the handler reports the best-mark frame as
            // shown.
            sourceView.actionHandler?.takeIf { it.isBestMarkFrameShow() }
                    ?.also {
                        BusLog.Underline.underlineDetailClick.report("book_id:"
                                + sourceView.page.bookId
                                + "&bookmark_id:"
                                + uiData.bestMarkContent.bookmarkId)
                    }
        }
    }

    override fun refreshData() {
        val page = mSourceView?.page ?: return
        val actionHandler = mSourceView?.actionHandler
        // Without an action handler the best marks stay disabled
        enabled = !(actionHandler?.let { BookHelper.isHideReview(it.bookExtra) } ?: true)
        // When disabled, the old list is not cleared; every reader of it checks enabled first.
        if (enabled) {
            WRLog.log(
                    Log.DEBUG, TAG, "refreshBestMark"
            )
            refreshBestMark(page)
        }
    }

    private fun isValidReview(data: ReviewUIData): Boolean {
        // A review counts only if it is not a quote and has an author, non-blank content and a
        // non-empty range.
        return !(data.isQuote ||
                data.review.author == null ||
                data.review.content.isBlank() ||
                data.review.range.isNullOrEmpty())
    }

    private fun joinReviews(page: Page, data: BestBookMarkUIData): BestBookMarkUIDataWithExtras {
        // Candidates are valid reviews; one collapsed to the bottom must lie wholly inside the
        // mark.
        page.pageMyReview?.filter {
            isValidReview(it) && (!it.isCollapseToBottom || data.encloses(it))
        }?.let { reviews ->
            val all = ArrayList<RangeUIData>(reviews)
            all.add(data)
            // Ranges are sorted by start before toUnion. The first resulting range that encloses
            // the mark sets the entry's start and end, and the reviews inside it are flagged as
            // collapsed to this mark.
            if (all.size > 1) {
                all.sortBy { it.startPos }
            }
            all.toUnion().firstOrNull {
                it.encloses(data)
            }?.let { union ->
                val ret = reviews.filter { union.encloses(it) }
                ret.forEach { it.isCollapseToBestMark = true }
                return BestBookMarkUIDataWithExtras(data, union.startPos, union.endPos).apply {
                    this.reviews = ret
                }
            }
        }
        // This covers no page reviews or no enclosing range; the entry then carries just the mark.
        return BestBookMarkUIDataWithExtras(data)
    }

    fun refreshLineType() {
        if (!enabled) {
            return
        }

        val page = mSourceView?.page ?: return
        // Each mark is applied to every non-empty paragraph it connects with, as a straight
        // BEST_MARK line using the mark's own start and end.
        bestMarkUIData.forEach { bestMarkUIData ->
            page.content.forEach { paragraph ->
                if (paragraph.lengthInChar() >= 1 && bestMarkUIData.isConnected(paragraph.posInChar(),
                                paragraph.endPosInChar())) {
                    paragraph.setLineType(
                            bestMarkUIData.startPos,
                            bestMarkUIData.endPos,
                            UnderlineType.BEST_MARK,
                            UnderlineStyle.StyleStraight.styleId,
                            bestMarkUIData.rangeTranslateMode
                    )
                }
            }
        }
    }

    companion object {
        private val TAG = "BestMarkTouch"
    }
}
