/*
 * Page reviews for one range, with paging data (total, max index, an Int hasMore flag) and an
 * optional sync key. toString logs the list size instead of its items.
 */
package com.tencent.calvaza.model.customize

import com.tencent.calvaza.review.model.domain.ReviewItem

/**
 * 页面下划线信息
 */
class UnderLinePageReview {
    var range: String = ""
    var totalCount: Int = 0
    var maxIdx: Int = 0
    var hasMore: Int = 0
    var pageReviews: List<ReviewItem> = emptyList()

    var synckey : Long? = null

    override fun toString(): String {
        return  "range:$range totalCount:$totalCount maxIdx:$maxIdx hasMore:$hasMore size:${pageReviews.size} synckey:$synckey"
    }

}
