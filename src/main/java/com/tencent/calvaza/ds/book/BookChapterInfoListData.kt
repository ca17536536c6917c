/*
 * Holds one decoded chapter-list payload for a book, keeping updated chapters as raw JSON objects.
 */
package com.tencent.calvaza.ds.book

import com.tencent.calvaza.ds.json.SafeBooleanSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Decoding fails without bookId, synckey or book; other missing keys take their defaults, and the
 * JSON key payingMemberUids fills payingMemberChapterList.
 */
@Serializable
data class BookChapterInfoListData(
    val bookId: String,
    val soldOut: Int = 0,
    @Serializable(with = SafeBooleanSerializer::class) val clearAll: Boolean = false,
    val updated: List<JsonObject> = emptyList(),
    val removed: List<String> = emptyList(),
    val synckey: Long,
    @SerialName("payingMemberUids")
    val payingMemberChapterList: List<String> = emptyList(),
    val paid: String = "",
    val price: List<BookChapterPriceInfo> = emptyList(),
    val book: BookInfo,
)
