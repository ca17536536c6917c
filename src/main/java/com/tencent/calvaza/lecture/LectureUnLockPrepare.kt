/*
 * Calls prepareExtra on the review and returns it as non-null, which depends on the earlier null
 * filter, because the cast fails on null.
 */
package com.tencent.calvaza.lecture

import com.tencent.calvaza.review.model.ReviewWithExtra

import rx.functions.Func1

internal object LectureUnLockPrepare: Func1<ReviewWithExtra?, ReviewWithExtra> {
    override fun call(review: ReviewWithExtra?): ReviewWithExtra {
        review?.prepareExtra()
        return review as ReviewWithExtra
    }
}
