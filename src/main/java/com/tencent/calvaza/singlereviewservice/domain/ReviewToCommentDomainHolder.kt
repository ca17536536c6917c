/*
 * Presents a Review as a comment holder with type -1, using the review's id as both hostId and
 * commentId, with no reply target.
 */
package com.tencent.calvaza.singlereviewservice.domain

import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.util.DateUtil

class ReviewToCommentDomainHolder(val review: Review) : BaseCommentDomainHolder(review.author, null) {
    override val type: Int = -1

    override val hostId: String = review.reviewId ?: ""

    /**
     * Any exception while reading review.id gives -1.
     */
    override val id: Int = try {
        review.id
    } catch (e: Exception) {
        -1
    }

    override val commentId: String = hostId

    override val toCommentId: String? = null

    override val timeStr: String = DateUtil.getReadableFormat(review.createTime)

    override val isLike: Boolean = review.isLike

    override val likeCount: Int = review.likesCount

    override val content: String = review.content ?: ""

    override var del: Int = 0

    /**
     * Only the first parsed picture is kept; when there are no pictures or none can be parsed,
     * this is null.
     */
    override val picture: ReviewPicture? = ReviewPicture.fromJsonArray(review.pictures).firstOrNull()
}
