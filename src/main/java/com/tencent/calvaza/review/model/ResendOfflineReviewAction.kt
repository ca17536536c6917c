/*
 * Resends one stored review through the service's add-review path, using the default request for
 * its type and a counting callback.
 */
package com.tencent.calvaza.review.model

class ResendOfflineReviewAction(val service: SingleReviewService) : (ReviewWithExtra) -> Unit {
    override fun invoke(data: ReviewWithExtra) {
        service.doAddReview(data, service.getDefaultAddReviewNetworkObs(data.type), ResendOfflineReviewCallback(this), "")
    }
}
