package com.tencent.calvaza.review.model.domain

/**
 * What a review detail screen changed, handed back to the screen that opened it as the ordinal
 * under "return_data_change_type": a deleted review is dropped from the list, the others make it
 * refresh the review.
 */
enum class ReviewDetailDataChangeType {
    DeleteReview,
    LikeReview,
    CommentReview,
    RepostReview
}
