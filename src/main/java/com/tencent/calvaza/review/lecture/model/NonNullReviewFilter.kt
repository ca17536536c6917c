/*
 * Stateless filter that lets only non-null reviews through a stream.
 */
package com.tencent.calvaza.review.lecture.model

import com.tencent.calvaza.review.model.ReviewWithExtra

import rx.functions.Func1

object NonNullReviewFilter : Func1<ReviewWithExtra?, Boolean> {
    override fun call(review: ReviewWithExtra?) = review != null
}
