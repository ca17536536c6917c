/*
 * Adapts a BookInventoryComment into a display holder of COMMENT_TYPE_BOOK_LIST, with empty
 * strings in place of a missing host id, comment id or content.
 */
package com.tencent.calvaza.singlereviewservice.domain

import com.tencent.calvaza.model.domain.BookInventoryComment
import com.tencent.calvaza.util.DateUtil

class BookListCommentDomainHolder(val comment: BookInventoryComment):
        BaseCommentDomainHolder(comment.author, comment.replyUser){

    override val type: Int = COMMENT_TYPE_BOOK_LIST

    override val hostId: String = comment.bookListId ?: ""

    /**
     * -1 when commentId is null, otherwise the model's own id.
     */
    override val id: Int = if (comment.commentId != null) comment.id else -1

    override val commentId: String = comment.commentId ?: ""

    override val toCommentId: String? = comment.toCommentId

    /**
     * This reads as (time ?: 0) > 0, so a null top or Date(0) from a zero timestamp means not
     * pinned.
     */
    override val isTop: Boolean = comment.top?.time?:0 > 0

    override val timeStr = DateUtil.getReadableFormat(comment.createTime)

    override val isLike: Boolean = comment.isLike

    override val likeCount: Int = comment.likesCount

    override val content: String = comment.content ?: ""

    override var del = comment.del

}
