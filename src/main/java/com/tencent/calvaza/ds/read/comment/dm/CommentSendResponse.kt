/*
 * Serializable send result; commentId has a default, so it may be absent.
 */
package com.tencent.calvaza.ds.read.comment.dm

import kotlinx.serialization.Serializable

@Serializable
data class CommentSendResponse(
    val commentId: String = ""
)
