/*
 * Counts finished review resends on the service's shared counters and starts
 * resendOfflineReviewOpt once the count equals the total; failures are not counted.
 */
package com.tencent.calvaza.singlereviewservice.model

/**
 * @Description: resend offline review
 */
class ResendOfflineReviewCallback(private val service: SingleReviewService) : AddReviewCallback {
    override fun onAddReview(reviewId: String?) {
        service.currentAddReviewCount += 1
        if (service.currentAddReviewCount == service.totalAddReviewCount) {
            service.resendOfflineReviewOpt()
        }
    }

    override fun onFailed(localReviewId: String?) {

    }
}
