/*
 * Maps a fetched page of lecture reviews to the ReviewListResult returned by saving it through
 * ReviewListService, so saving happens inside the stream's map step.
 */
package com.tencent.calvaza.review.lecture.model

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewListService
import com.tencent.calvaza.review.model.domain.ReviewListResult

import rx.functions.Func1

internal object LectureReviewsMoreSaver : Func1<TopLectureReviewList, ReviewListResult> {
    override fun call(t: TopLectureReviewList): ReviewListResult {
        return WRKotlinService.of(ReviewListService::class.java).saveReviewList(t)
    }
}
