/*
 * Declares the server comment model, whose defaults let fields missing from the JSON decode, along
 * with deletion-state constants. toDbModel turns one decoded comment into a database Comment row.
 * It refuses entries with an empty commentId or no author and returns null after logging.
 */
package com.tencent.calvaza.ds.read.comment.dm

import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.read.comment.CommentType
import com.tencent.calvaza.ds.read.domain.Comment
import com.tencent.calvaza.ds.utils.asBoolean
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

const val MAX_LEVEL = 2

// 0： 初始状态（未被删除） 1： 正文删除 2： 屏蔽访问
const val DEL_STATE_DEFAULT = 0
const val DEL_STATE_DELETE = 1
const val DEL_STATE_FORBIDDEN = 2

/**
 * The caller's parentCommentIdList is stored unchanged as the row's parentComment. Nested
 * subComments are not converted here.
 */
fun CommentContent.toDbModel(type: CommentType, parentCommentIdList: List<String>): Comment? {
    if (commentId.isEmpty() || author == null) {
        logger.warn("CommentContent", "toDbModel: failed $commentId $author")
        return null
    }
    return Comment(
        // The row id is assigned by the database; a server comment has no pending offline change.
        id = 0,
        type = type,
        commentId = commentId,
        toCommentId = toCommentId,
        reviewId = reviewId,
        bookListId = bookListId,
        content = content,
        author = author,
        replyUser = replyUser,
        parentComment = parentCommentIdList,
        createTime = createTime * 1000,
        top = top * 1000,
        likeCount = likesCount,
        isLike = isLike.asBoolean(),
        del = del,
        isLikeOffline = 0,
        delOffline = 0
    )
}

@Serializable
data class CommentContent(
    val commentId: String = "",
    val toCommentId: String = "",
    val reviewId: String? = null,
    @SerialName("booklistId") val bookListId: String? = null,
    val content: String = "",
    val createTime: Long = 0L,
    val author: User? = null,
    val replyUser: User? = null,
    val likesCount: Int = 0,
    val isLike: Int = 0,
    val del: Int = 0,
    val subComments: List<CommentContent>? = emptyList(),
    val subCommentsCount: Int = 0,
    val subCommentsHasMore: Int = 0,
    val top: Long = 0L,
)
