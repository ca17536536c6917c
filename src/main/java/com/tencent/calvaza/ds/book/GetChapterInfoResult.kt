/*
 * Serializable result holding a nullable ChapterInfo, so callers must handle a null chapterInfo.
 */
package com.tencent.calvaza.ds.book

import kotlinx.serialization.Serializable

@Serializable
data class GetChapterInfoResult(
    val chapterInfo: ChapterInfo?
)
