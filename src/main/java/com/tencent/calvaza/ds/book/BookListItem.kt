/*
 * Holds one book list entry decoded with kotlinx.serialization, reading its lecture flag through
 * SafeBooleanSerializer.
 */
package com.tencent.calvaza.ds.book

import com.tencent.calvaza.ds.json.SafeBooleanSerializer
import kotlinx.serialization.Serializable

/**
 * Every field except bookId has a default, so JSON input may omit it.
 */
@Serializable
data class BookListItem(
    val bookId: String,
    val description: String = "",
    @Serializable(with = SafeBooleanSerializer::class) val lecture: Boolean = false,
    val lecturerVid: Long = 0,
    val type: Int = 0,
)
