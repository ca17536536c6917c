package com.tencent.calvaza.ds.book

import com.tencent.calvaza.ds.json.DoubleToIntSerializer
import kotlinx.serialization.Serializable

/**
 * 书籍 ID 和章节 UID
 *
 * @property bookId 书籍 ID
 * @property chapterUid 章节 UID
 */
@Serializable
data class BookIdWithChapterUid(
    val bookId: String,
    @Serializable(with = DoubleToIntSerializer::class)
    val chapterUid: Int
)
