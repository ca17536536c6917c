/*
 * Error fallback for the free-lecture purchase. On any throwable it marks each captured free
 * review as offline-paid. It then emits a single false, so the stream completes normally instead
 * of failing.
 */
package com.tencent.calvaza.pay.model

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.lecture.model.LectureReviewService
import com.tencent.calvaza.review.model.ReviewWithExtra

import rx.Observable
import rx.functions.Func1

internal class PayServiceAutoBuyFreeLectures2 (private val freeReviews: List<ReviewWithExtra>):
        Func1<Throwable, Observable<out Boolean>> {
    override fun call(throwable: Throwable?): Observable<Boolean> {
        freeReviews.forEach {
            WRKotlinService.of(LectureReviewService::class.java).updateReviewOfflinePaid(it)
        }
        return Observable.just(false)
    }
}
