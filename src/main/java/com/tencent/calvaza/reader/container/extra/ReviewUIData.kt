/*
 * Pairs a RangedReview with its position range and its flags for quoting and collapsing. It sorts
 * reviews by creation time.
 */
package com.tencent.calvaza.reader.container.extra

import com.tencent.calvaza.review.domain.RangedReview

class ReviewUIData(var review: RangedReview, startPos: Int, endPos: Int, var isQuote: Boolean = false)
    : RangeUIData(startPos, endPos), Comparable<ReviewUIData> {

    var isCollapseToBottom: Boolean = false

    var isCollapseToBestMark: Boolean = false

    val isPageReview
        get() = review.isPageReview

    /**
     * Sorts by descending createTime, so a larger createTime comes first. An instance compared
     * with itself returns 0.
     */
    override fun compareTo(another: ReviewUIData): Int {
        if (this == another) return 0
        return another.review.createTime.compareTo(this.review.createTime)
    }

}
