package com.tencent.calvaza.ds.read.comment.dm

import kotlinx.serialization.Serializable

/** 发送评论请求参数 */
@Serializable
data class ReviewCommentSendRequest(
    val reviewId: String,
    val content: String,
    val toUserVid: Int? = null,
    val toCommentId: String? = null
)
