/*
 * Serializable chapter metadata record; paid is decoded through SafeBooleanSerializer.
 */
package com.tencent.calvaza.ds.book

import com.tencent.calvaza.ds.json.SafeBooleanSerializer
import kotlinx.serialization.Serializable

/**
 * Only bookId may be absent from decoded input, because it alone has a default.
 */
@Serializable
public data class ChapterInfo(
    val chapterUid: Int,
    val chapterIdx: Int,
    val title: String,
    val bookId: String = "",
    val price: Float,
    @Serializable(with = SafeBooleanSerializer::class) val paid: Boolean,
    val wordCount: Int
)
