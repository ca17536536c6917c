/*
 * Fills a ReviewWithExtra with a pencil note's start offset, page summary, context abstract and
 * JSON form; a null review is left untouched.
 */
package com.tencent.calvaza.reader.pencil

import com.alibaba.fastjson.JSON
import com.tencent.calvaza.model.customize.PencilNote
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.review.model.ReviewWithExtra

class FillReviewExtra(private val combinedRangeStart: Int,
                      private val actionHandler: PageViewActionDelegate,
						 private val usedPageView: PageView,
						 private val node: PencilNote) : (ReviewWithExtra?) -> Unit{
    override fun invoke(extra: ReviewWithExtra?) {
        extra?.run {
            range = combinedRangeStart.toString()
            // Takes the summary pair's second element, or an empty string when the summary is
            // null.
            abs = actionHandler.getCompletePageSummary(usedPageView)?.second ?: ""
            // Start and end are the same offset; skipped when the nested extra is null.
            this.extra?.contextAbstract = FullScreenHandWritingView.getContextAbs(usedPageView.page, combinedRangeStart, combinedRangeStart)
            pencilNote = JSON.toJSONString(node)
        }
    }
}
