/*
 * A serializable request body for a book-list comment, with reply target fields defaulting to
 * null.
 */
package com.tencent.calvaza.ds.read.comment.dm

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BookListCommentSendRequest(
    @SerialName("booklistId")
    val bookListId: String,
    val content: String,
    val toUserVid: Int? = null,
    val toCommentId: String? = null,
)
