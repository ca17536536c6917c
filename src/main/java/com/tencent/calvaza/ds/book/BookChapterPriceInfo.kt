/*
 * Serializable record pairing a chapter uid with that chapter's price as a Double.
 */
package com.tencent.calvaza.ds.book

import kotlinx.serialization.Serializable

@Serializable
data class BookChapterPriceInfo(
    val chapterUid: Int,
    val price: Double
)
