/*
 * Wraps a list of ReviewItem that starts as an empty mutable list.
 */
package com.tencent.calvaza.review.domain

import com.tencent.calvaza.review.model.domain.ReviewItem

class ReviewItemsResult {
    var reviews: List<ReviewItem> = arrayListOf()
}
