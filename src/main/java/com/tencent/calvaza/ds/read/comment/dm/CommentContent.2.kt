package com.tencent.calvaza.ds.read.comment.dm

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing JSON keys still decode; bookListId reads the "booklistId"
 * key, and subComments can still arrive as null.
 */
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
