package com.tencent.calvaza.ds.read.comment.dm

import kotlinx.serialization.Serializable

/**
 * 点赞请求参数（点赞/取消赞）。
 */
@Serializable
data class CommentLikeRequest(
    val commentId: String,
    val isUnlike: Int,
)
