/*
 * Replaces the contents of the fragment's mMixReviews in place with the given reviews, clearing
 * first so no old entries remain, without touching any popup.
 */
package com.tencent.calvaza.book.detail.fragment

import com.tencent.calvaza.review.model.ReviewWithExtra

@Suppress("PrivatePropertyName")
class MixReviewsReplacer(private val fragment: BookDetailLightReadFragment) : (List<ReviewWithExtra>) -> Unit {
    override operator fun invoke(mixReviews: List<ReviewWithExtra>) {
        fragment.mMixReviews.clear()
        fragment.mMixReviews.addAll(mixReviews)
    }
}
