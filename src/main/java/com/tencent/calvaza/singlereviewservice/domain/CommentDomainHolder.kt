/*
 * Adapts a Comment to the BaseCommentDomainHolder shape, copying each field once at construction
 * and turning nulls into empty strings or defaults.
 */
package com.tencent.calvaza.singlereviewservice.domain

import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.util.DateUtil

class CommentDomainHolder(val comment: Comment, override val shouldScrollToComment: Boolean = true) : BaseCommentDomainHolder(comment.author, comment.replyUser) {
    override val type: Int = 0

    override val hostId: String = comment.reviewId ?: ""

    // Comments without a commentId get no local id
    override val id: Int = if (comment.commentId != null) comment.id else -1

    override val commentId: String = comment.commentId ?: ""

    override val toCommentId: String? = comment.toCommentId

    /**
     * The comment counts as pinned only when top holds a time after the epoch; a null top reads as
     * 0, so it is not pinned.
     */
    override val isTop: Boolean = (comment.top?.time ?: 0L) > 0

    override val timeStr: String = DateUtil.getReadableFormat(comment.createTime)

    override val isLike: Boolean = comment.isLike

    override val likeCount: Int = comment.likesCount

    override val content: String = comment.content ?: ""

    /**
     * Unlike the other fields this one is mutable, so del can change after construction.
     */
    override var del: Int = comment.del
}
