/*
 * Counts finished resends on the shared service. When the count equals the total, it calls
 * resendOfflineReviewOpt.
 */
package com.tencent.calvaza.review.model

import com.tencent.calvaza.review.callback.AddReviewCallback

class ResendOfflineReviewCallback(private val action: ResendOfflineReviewAction) : AddReviewCallback {
    override fun onAddReview(reviewId: String) {
        val service = action.service
        service.currentAddReviewCount += 1
        // This is an exact equality check, so the follow-up runs once, when the counts meet.
        if (service.currentAddReviewCount == service.totalAddReviewCount) {
            service.resendOfflineReviewOpt()
        }
    }

    /**
     * A failure is not counted.
     */
    override fun onFailed(localReviewId: String) {
    }

}
