package com.tencent.calvaza.ds.read.comment.vm

import com.tencent.calvaza.ds.read.comment.CommentType
import com.tencent.calvaza.ds.read.comment.dm.ReviewPicture

/**
 * hostId is the book list or review id, or empty; picture defaults to null.
 */
class CommentDomainHolder(
        val type: CommentType,
        val hostId: String,
        val id: Long,
        val commentId: String,
        val toCommentId: String?,
        val authorName: String,
        val authorVid: Int,
        val avatarUrl: String,
        val isVerified: Boolean,
        val replyName: String?,
        val replayVid: Int?,
        val isTop: Boolean,
        val createTime: Long,
        val isLike: Boolean,
        val likeCount: Int,
        val content: String,
        val del: Int,
        val parentCommentIdList: List<String>,
        val picture: ReviewPicture? = null,
) {
}
