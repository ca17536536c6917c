/*
 * Carries comment data that can become either a review Comment or a BookInventoryComment. Each
 * converter needs its own host id, a non-empty commentId and an author. If any of these is
 * missing, it returns null through requireNotNull's lambda instead of throwing.
 */
package com.tencent.calvaza.singlereviewservice.domain

import com.tencent.calvaza.model.domain.BookInventoryComment
import com.tencent.calvaza.model.domain.Comment
import java.util.Date

class CommentContent : BaseCommentContent(){

    var reviewId: String? = null
    var booklistId: String? = null

    override fun toBookListComment(): BookInventoryComment? {
        val comment = BookInventoryComment()
        // Only booklistId is checked here; reviewId plays no part in this conversion.
        comment.bookListId = requireNotNull(booklistId) { return null }
        comment.commentId = requireNotNull(commentId?.takeIf { it.isNotEmpty() }) { return null }
        comment.content = content ?: ""
        // Seconds times 1000 gives milliseconds, so 60 becomes Date(60000).
        comment.createTime = Date(createTime * 1000)
        comment.top = Date(top*1000)
        comment.author = requireNotNull(author) { return null }
        comment.replyUser = replyUser
        comment.likesCount = likesCount
        comment.isLike = isLike
        comment.toCommentId = toCommentId
        comment.del = del
        return comment
    }

    override fun toComment(): Comment? {
        val comment = Comment()
        // A null reviewId makes toComment return null, even when booklistId is set.
        comment.reviewId = requireNotNull(reviewId) { return null }
        comment.commentId = requireNotNull(commentId?.takeIf { it.isNotEmpty() }) { return null }
        comment.content = content ?: ""
        comment.createTime = Date(createTime * 1000)
        comment.top = Date(top*1000)
        comment.author = requireNotNull(author) { return null }
        comment.replyUser = replyUser
        comment.likesCount = likesCount
        comment.isLike = isLike
        comment.toCommentId = toCommentId
        comment.del = del
        return comment
    }
}
