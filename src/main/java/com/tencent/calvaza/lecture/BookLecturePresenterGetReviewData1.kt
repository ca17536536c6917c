/*
 * Rx flatMap step that refreshes from the network when the review list is empty. Values from
 * networks are ignored. Each one is replaced by localObs, so local data is read again only after
 * the network answers. A non-empty list is emitted unchanged.
 */
package com.tencent.calvaza.lecture

import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.domain.ReviewListResult
import rx.Observable
import rx.functions.Func1

private class BookLecturePresenterGetReviewData1 internal constructor(private val networks: Observable<ReviewListResult>, private val localObs: Observable<List<ReviewWithExtra>>) : Func1<List<ReviewWithExtra>, Observable<List<ReviewWithExtra>>> {
    override fun call(list: List<ReviewWithExtra>): Observable<List<ReviewWithExtra>> {
        return if (list.isEmpty()) {
            // If networks completes without emitting, this branch emits nothing.
            networks.flatMap { localObs }
        } else {
            Observable.just(list)
        }
    }
}

/**
 * The presenter's form: list, or localObs once networks has answered when list is empty (see the
 * class above).
 */
internal fun getReviewDataFlatMap(networks: Observable<ReviewListResult>, localObs: Observable<List<ReviewWithExtra>>, list: List<ReviewWithExtra>): Observable<List<ReviewWithExtra>> = BookLecturePresenterGetReviewData1(networks, localObs).call(list)
