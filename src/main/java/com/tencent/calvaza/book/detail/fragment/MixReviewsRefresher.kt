/*
 * Replaces the fragment's mixed review list with new contents, then passes that list to the rating
 * review popup and refreshes it if the popup is showing.
 */
package com.tencent.calvaza.book.detail.fragment

import com.tencent.calvaza.review.model.ReviewWithExtra

@Suppress("PrivatePropertyName")
class MixReviewsRefresher(private val fragment: BookDetailLightReadFragment) : (List<ReviewWithExtra>) -> Unit {
    override operator fun invoke(mixReviews: List<ReviewWithExtra>) {
        fragment.mMixReviews.clear()
        fragment.mMixReviews.addAll(mixReviews)

        // When the popup is hidden, only the fragment's list changes.
        if (fragment.mRatingReviewListPopup.isShowing()) {
            fragment.mRatingReviewListPopup.setReviewList(fragment.mMixReviews)
            fragment.mRatingReviewListPopup.refresh()
        }
    }
}
