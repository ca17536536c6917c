/*
 * Passes a book extra only when it is non-null and the review list captured at construction is not
 * empty.
 */
package com.tencent.calvaza.review.lecture.model

import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.Review

import rx.functions.Func1

class NonEmptyBookExtraFilter(private val reviews: List<Review>) : Func1<BookExtra?, Boolean> {
    override fun call(bookExtra: BookExtra?) = bookExtra != null && !reviews.isEmpty()
}
