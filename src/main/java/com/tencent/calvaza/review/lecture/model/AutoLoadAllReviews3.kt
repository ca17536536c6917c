/*
 * Stores a fetched page of lecture reviews, then returns the lecture index to continue loading
 * from, or null when no further page is needed.
 */
package com.tencent.calvaza.review.lecture.model

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewListService
import com.tencent.calvaza.review.model.domain.ReviewItem

import rx.functions.Func1

class AutoLoadAllReviews3(private val count: Int) : Func1<TopLectureReviewList, Int?> {
    override fun call(list: TopLectureReviewList): Int? {
        WRKotlinService.of<ReviewListService>().saveReviewList(list)
        // a full page came back: continue from the lecture index of the first valid review
        return if ((list.data?.size ?: 0) >= count) {
            list.data
                    ?.filter { !it.reviewId.isNullOrEmpty() && it.lectureType != ReviewItem.UNDEFIND && it.review != null }
                    ?.map { it.lectureIdx }
                    ?.filterNotNull()
                    ?.first()
        } else null
    }
}
