/*
 * Chains a review list result into a sync of the book's top reviews, producing an Observable of
 * the sync's Boolean outcome.
 */
package com.tencent.calvaza.book.detail.fragment

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.book.model.BookReviewListService
import com.tencent.calvaza.review.model.domain.ReviewListResult

import rx.Observable
import rx.functions.Func1

@Suppress("PrivatePropertyName")
class SyncTopReviewsFunc(private val fragment: BookDetailLightReadFragment) : Func1<ReviewListResult?, Observable<Boolean>> {
    override fun call(reviewListResult: ReviewListResult?): Observable<Boolean> {
        // The incoming result, which may be null, is not read.
        return WRKotlinService.of<BookReviewListService>().syncBookTopReviews(fragment.mBookId, 100)
    }
}
