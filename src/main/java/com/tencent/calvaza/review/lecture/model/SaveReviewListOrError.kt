/*
 * Saves a review list when one is present, and a null list yields an error result instead, so the
 * stream always emits a non-null ReviewListResult.
 */
package com.tencent.calvaza.review.lecture.model

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewListService
import com.tencent.calvaza.review.model.domain.ReviewListResult

import rx.functions.Func1

object SaveReviewListOrError : Func1<TopLectureReviewList?, ReviewListResult> {
    override fun call(t: TopLectureReviewList?) = t?.let {
        WRKotlinService.of<ReviewListService>().saveReviewList(t)
    } ?: ReviewListResult.createErrorResult()
}
