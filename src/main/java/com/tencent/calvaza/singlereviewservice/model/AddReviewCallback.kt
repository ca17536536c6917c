/*
 * Receives the result of adding a review; both handlers default to no-op.
 */
package com.tencent.calvaza.singlereviewservice.model

interface AddReviewCallback {
    fun onAddReview(reviewId: String?) {}
    fun onFailed(localReviewId: String?) {}
}
