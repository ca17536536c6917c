package com.tencent.calvaza.ds.book

import kotlinx.serialization.Serializable

/**
 * 书籍 ID
 *
 * @property bookId 书籍 ID
 */
@Serializable
data class BookId(
    val bookId: String
)
