/*
 * Loads the next window of FM reviews from the database, asking for 20 more than the adapter
 * currently holds.
 */
package com.tencent.calvaza.fm.fragment

import com.tencent.calvaza.review.model.ReviewWithExtra
import rx.Observable
import rx.functions.Func1

internal class ReviewListLoader(private val fragment: BaseFMFragment) : Func1<Unit, Observable<List<ReviewWithExtra>>> {
    override fun call(unit: Unit): Observable<List<ReviewWithExtra>> {
        // For example, a realCount of 40 gives a limit of 60, so each load-more widens the
        // requested window by 20.
        return fragment.getReviewListFromDB(fragment.fmAdapter.realCount + 20)
    }
}
