/*
 * Same shape as MixReadingItem, but the review is a BookRelatedUser. A part counts as present only
 * when its user or reviewId is non-null.
 */
package com.tencent.calvaza.readingstatservice.domain

import com.tencent.calvaza.model.domain.BookRelatedUser

class MixSimpleReadingListeningItem {
    var recommend: RecommendItem? = null
    var review: BookRelatedUser? = null
    fun hasRecommend(): Boolean {
        return recommend != null && recommend?.user != null
    }
    fun hasReview(): Boolean {
        return review != null && review?.reviewId != null
    }
}
