/*
 * Read-only display data for one comment, filled in by the sealed subclasses. Author and
 * reply-user fields are read once at construction. A missing author gives empty strings and false,
 * and a missing reply user gives null names.
 */
package com.tencent.calvaza.singlereviewservice.domain

import com.tencent.calvaza.model.domain.User

sealed class BaseCommentDomainHolder(author: User?, replyUser: User?) {

    // 评论类型 -1(临时，转化的评论) 0(书评的评论) 1(书单的评论)
    abstract val type: Int

    // 书评的情况下是reviewId，书单的情况下是booklistId
    abstract val hostId: String

    //评论的自增ID
    abstract val id: Int

    //评论ID
    abstract val commentId: String

    //回复的那条评论的ID
    abstract val toCommentId: String?

    val authorName: String = author?.name ?: ""

    val authorVid: String = author?.userVid ?: ""

    val avatarUrl: String = author?.avatar ?: ""

    val isVerified: Boolean = author?.isV ?: false

    /**
     * Never overridden here, so it is always false.
     */
    val isDeepV: Boolean = false

    open val isTop: Boolean = false

    val replyName: String? = replyUser?.name

    val replayVid: String? = replyUser?.userVid

    abstract val timeStr: String

    abstract val isLike: Boolean

    abstract val likeCount: Int

    abstract val content: String

    open val picture: ReviewPicture? = null

    open val shouldScrollToComment: Boolean = true

    /**
     * The only abstract member declared var, so it can change after construction.
     */
    abstract var del: Int

}
