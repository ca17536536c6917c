/*
 * Converts a stored comment into a CommentDomainHolder, laying pending offline like and delete
 * changes over the server values.
 */
package com.tencent.calvaza.ds.read.comment.vm

import com.tencent.calvaza.ds.read.comment.CommentType
import com.tencent.calvaza.ds.read.domain.Comment
import com.tencent.calvaza.ds.utils.asBoolean

fun Comment.toDomainHolder(type: CommentType): CommentDomainHolder {
    val hostId = when (type) {
        CommentType.BookList, CommentType.BookListDraft -> this.bookListId
        CommentType.Review, CommentType.ReviewDraft -> this.reviewId
    } ?: ""
    // A nonzero isLikeOffline overrides the server flag: positive means liked, negative means not
    // liked.
    val isLike = when {
        isLikeOffline != 0 -> isLikeOffline > 0
        else -> this.isLike
    }

    // The count moves by one only when the effective flag differs from the server's, e.g. server
    // liked false with count 5 and offline +1 gives liked true with count 6.
    val likeCount = when {
        isLike == this.isLike -> this.likeCount
        else -> {
            if (isLike) {
                this.likeCount + 1
            } else {
                this.likeCount - 1
            }
        }
    }

    // An offline value of zero keeps the server del, a server zero takes the offline del, and
    // otherwise 1 wins, e.g. del 2 with offline 1 gives 1.
    val del = when {
        delOffline == 0 -> {
            this.del
        }
        this.del == 0 -> {
            delOffline
        }
        this.del == 1 || delOffline == 1 -> {
            1
        }
        else -> this.del
    }
    return CommentDomainHolder(
            type,
            hostId,
            this.id,
            this.commentId,
            this.toCommentId,
            this.author.name,
            this.author.userVid,
            this.author.avatar,
            this.author.isV.asBoolean(),
            replyUser?.name,
            replyUser?.userVid,
            top.asBoolean(),
            createTime,
            isLike,
            likeCount,
            content,
            del,
            parentComment
    )
}
