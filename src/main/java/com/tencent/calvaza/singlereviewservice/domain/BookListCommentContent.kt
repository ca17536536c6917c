/*
 * Carries book-list comment data and converts only into a BookInventoryComment; toComment always
 * returns null.
 */
package com.tencent.calvaza.singlereviewservice.domain

import com.tencent.calvaza.model.domain.BookInventoryComment
import com.tencent.calvaza.model.domain.Comment
import java.util.Date

class BookListCommentContent : BaseCommentContent() {

    var booklistId: String? = null

    override fun toComment(): Comment? {
        return null
    }

    override fun toBookListComment(): BookInventoryComment? {
        val comment = BookInventoryComment()
        comment.bookListId = booklistId
        // The requireNotNull lambda returns null from the whole function, so a null or empty id
        // cancels the conversion instead of throwing.
        comment.commentId = requireNotNull(commentId?.takeIf { it.isNotEmpty() }) { return null }
        comment.content = content ?: ""
        // Seconds to milliseconds: 1500 becomes Date(1500000).
        comment.createTime = Date(createTime * 1000)
        comment.author = requireNotNull(author) { return null }
        comment.replyUser = replyUser
        comment.likesCount = likesCount
        comment.isLike = isLike
        comment.toCommentId = toCommentId
        comment.del = del
        comment.top = Date(top*1000)
        return comment
    }
}
