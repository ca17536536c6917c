/*
 * Serializable chapter position range; every field has a default, so kotlinx decoding accepts
 * missing keys.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable

@Serializable
data class BookRangeInfo(
    val chapterUid: Int = 0,
    val posBegin: Long = 0L,
    val posEnd: Long = 0L,
    val bookId: String = "",
    val range: String = ""
)
