package com.tencent.calvaza.ds.book

import kotlinx.serialization.Serializable

/**
 * @param bookId 书籍ID
 * @param reviewId 可选：一篇想法的id
 */
@Serializable
data class BookIdWithReviewId(
    val bookId: String,
    val reviewId: String? = null
)
