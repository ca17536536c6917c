/*
 * Lets an implementer build a RatingReviewListPopup wired to a listener, keep it in
 * mRatingReviewListPopup, and later fill it with reviews, book and rating detail before opening it
 * over getRootView().
 */
package com.tencent.calvaza.reader.container.action

import android.content.Context
import android.view.View

import com.tencent.calvaza.model.customize.RatingDetail
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.reader.container.view.RatingReviewListPopup
import com.tencent.calvaza.reader.container.view.ReaderReviewListPopup

interface RatingReviewPopupAction {
    val mRatingReviewListPopup: RatingReviewListPopup
    /** The view the popup shows over; a View implementer has it as View.getRootView(). */
    fun getRootView(): View

    fun initRatingReviewPopup(context: Context, listener: ReaderReviewListPopup.ActionListener?): RatingReviewListPopup =
            RatingReviewListPopup(context).apply {
                actionListener = listener
            }

    fun showRatingPopup(reviews: List<Review>, book: Book?, detail: RatingDetail?) {
        mRatingReviewListPopup.setReviewList(reviews)
        mRatingReviewListPopup.book = book
        mRatingReviewListPopup.ratingDetail = detail
        // The data is refreshed even while the popup is already open, but show runs only when it
        // is hidden, so repeated calls update it in place and never reopen it.
        if (!mRatingReviewListPopup.isShowing) {
            mRatingReviewListPopup.show(getRootView())
        }
    }
}
