/*
 * Chains a Boolean sync step into a network request for the book's rating reviews.
 */
package com.tencent.calvaza.book.detail.fragment

import com.tencent.calvaza.book.detail.model.BookDetailService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewWithExtra

import rx.Observable
import rx.functions.Func1

@Suppress("PrivatePropertyName")
class FetchRatingReviewsFunc(private val fragment: BookDetailLightReadFragment) : Func1<Boolean, Observable<List<ReviewWithExtra>>> {
    override fun call(synced: Boolean): Observable<List<ReviewWithExtra>> {
        // The synced flag is not read, so the request for mBookId goes out whether the preceding
        // step returned true or false.
        return WRKotlinService.of<BookDetailService>().getBookRatingReviewList(fragment.mBookId)
    }
}
