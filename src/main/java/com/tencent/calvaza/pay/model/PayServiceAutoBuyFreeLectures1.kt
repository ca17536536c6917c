/*
 * When a lecture balance result arrives, marks each captured free review as paid through the
 * lecture review service, then reports true. The balance value itself is never read, and an empty
 * review list still returns true.
 */
package com.tencent.calvaza.pay.model

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.lecture.model.LectureReviewService
import com.tencent.calvaza.review.model.ReviewWithExtra

import rx.functions.Func1

internal class PayServiceAutoBuyFreeLectures1 (private val freeReviews: List<ReviewWithExtra>):
    Func1<LectureReviewsBalance, Boolean> {
    override fun call(result: LectureReviewsBalance): Boolean {
        freeReviews.forEach {
            WRKotlinService.of(LectureReviewService::class.java).updateReviewPaid(it)
        }
        return true
    }
}
