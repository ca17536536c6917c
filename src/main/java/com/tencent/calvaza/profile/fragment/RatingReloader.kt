/*
 * Used in flatMap after the review sync: ignores the sync result, which may be null, and returns a
 * database read of the user's reviews.
 */
package com.tencent.calvaza.profile.fragment

import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.domain.ReviewListResult

import rx.Observable
import rx.functions.Func1

internal class RatingReloader(private val dataSource: RatingDataSource) : Func1<ReviewListResult, Observable<MutableList<ReviewWithExtra>>> {
    override fun call(result: ReviewListResult?): Observable<MutableList<ReviewWithExtra>> {
        return dataSource.getDataFromDB()
    }
}
