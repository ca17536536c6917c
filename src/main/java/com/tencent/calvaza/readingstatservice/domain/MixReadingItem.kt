/*
 * Merged reading entry holding a recommendation or a review. Each check also requires the inner
 * user or reviewId to be non-null.
 */
package com.tencent.calvaza.readingstatservice.domain

class MixReadingItem {
    var recommend: RecommendItem? = null
    var review: ReadingItem? = null
    fun hasRecommend(): Boolean {
        return recommend != null && recommend?.user != null
    }
    fun hasReview(): Boolean {
        return review != null && review?.reviewId != null
    }
}
