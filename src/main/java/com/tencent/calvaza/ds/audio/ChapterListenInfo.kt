/*
 * Serializable chapter listening record; defaults let missing fields decode as zero, null or
 * empty.
 */
package com.tencent.calvaza.ds.audio

import kotlinx.serialization.Serializable

@Serializable
data class ChapterListenInfo(
    val chapterProgress: Int = 0,
    val chapterUid: Int? = null,
    val title: String = "",
    val wordCount: Int = 0,
)
