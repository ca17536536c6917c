/*
 * Acts on the share option chosen for one review. Option 1 reposts it through SingleReviewService
 * and refreshes that review's adapter row. Option 2 opens WriteReviewFragment with a
 * ReviewWithExtra built by cloneFrom from the review.
 */
package com.tencent.calvaza.book.detail.fragment

import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.review.write.fragment.WriteReviewFragment

import rx.functions.Action1

internal class ShareReviewClickAction(private val outer: MBookDetailCallback, private val review: Review, private val adapterPosition: Int): Action1<Int> {
    override fun call(t: Int?) {
        // A null choice returns early, and any number other than 1 or 2 does nothing.
        when (t ?: return) {
            // repost
            1 -> {
                WRKotlinService.of(SingleReviewService::class.java).repostReview(review)
                outer.owner.mBookDetailView.mAdapter.notifyItemChanged(adapterPosition)
            }
            // quote in a new review
            2 -> {
                outer.owner.startFragment(WriteReviewFragment(BookDetailLightReadFragment.TAG, ReviewWithExtra().also { it.cloneFrom(review) }))
            }
        }
    }

}
