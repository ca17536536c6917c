/*
 * Saves a review list when one is present and emits null otherwise, whereas SaveReviewListOrError
 * substitutes an error result.
 */
package com.tencent.calvaza.review.lecture.model

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewListService
import com.tencent.calvaza.review.model.domain.ReviewListResult

import rx.functions.Func1

object SaveReviewListOrNull : Func1<TopLectureReviewList, ReviewListResult?> {
    override fun call(t: TopLectureReviewList?) = t?.let {
        WRKotlinService.of<ReviewListService>().saveReviewList(t)
    }
}
