package com.tencent.calvaza.reader.container.touch

import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.reader.container.extra.ReviewUIData

/**
 * Returns a new list holding only this item's review.
 */
fun ReviewUIData.toReviewList(): List<Review> {
    val reviewList = mutableListOf<Review>()

    reviewList.add(review)
    return reviewList
}
