/*
 * Zero-argument callback that calls presenter.buyReview later with the captured review and
 * playAfterBuy flag.
 */
package com.tencent.calvaza.lecture

import com.tencent.calvaza.review.model.ReviewWithExtra

private class BookLecturePresenterInitBuyLectureOperationHandler21 internal constructor(private val presenter: BookLecturePresenter, private val review: ReviewWithExtra, private val playAfterBuy: Boolean) : () -> Unit {
    override fun invoke() {
        presenter.buyReview(review, playAfterBuy)
    }
}
