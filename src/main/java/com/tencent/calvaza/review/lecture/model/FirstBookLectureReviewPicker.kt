/*
 * Picks the first review of a list, or null when the list is null or empty, so callers get at most
 * one review.
 */
package com.tencent.calvaza.review.lecture.model

import com.tencent.calvaza.review.model.ReviewWithExtra

import rx.functions.Func1

internal object FirstBookLectureReviewPicker: Func1<List<ReviewWithExtra>, ReviewWithExtra?>  {
    override fun call(t: List<ReviewWithExtra>): ReviewWithExtra? {
        return if (!t.isNullOrEmpty()) {
            t.first()
        } else {
            null
        }
    }
}
