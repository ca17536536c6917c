/*
 * Lets only non-null reviews through, so the later steps in the unlock chain receive a value that
 * is present.
 */
package com.tencent.calvaza.lecture

import com.tencent.calvaza.review.model.ReviewWithExtra

import rx.functions.Func1

internal object LectureUnLockNotNullFilter: Func1<ReviewWithExtra?, Boolean> {
    override fun call(review: ReviewWithExtra?): Boolean = review != null

}
