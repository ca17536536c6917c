package com.tencent.calvaza.ds.read.comment.dm

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 点赞响应结构。
 */
@Serializable
data class CommentLikeResponse(
    @SerialName("succ")
    val success: Int = 0,
    val likesCount: Int = -1,
)
