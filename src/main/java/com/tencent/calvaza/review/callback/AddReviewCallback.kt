/*
 * Reports an added review's id or a failed local id; both methods default to doing nothing.
 */
package com.tencent.calvaza.review.callback

interface AddReviewCallback {
    fun onAddReview(reviewId: String) {}
    fun onFailed(localReviewId: String) {}
}
