/*
 * Callback run once the parent review has been added: it sets the pending comment's reviewId to
 * the returned id and posts the comment through the service; failure does nothing.
 */
package com.tencent.calvaza.singlereviewservice.model

import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.review.model.ReviewWithExtra

/**
 * @Description: 评论的离线逻辑
 */
class OfflineAddReviewCallback(private val comment : Comment,
                               private val service: SingleReviewService,
                               private val review : ReviewWithExtra) : AddReviewCallback {
    override fun onAddReview(reviewId: String?) {
        comment.reviewId = reviewId
        service.doCommentReview(review, comment)
    }

    override fun onFailed(localReviewId: String?) {
    }

}
