/*
 * A kotlinx-serializable record of a last listen, where only playListType and timestamp are
 * required and every other field defaults to null or zero.
 */
package com.tencent.calvaza.ds.audio

import com.tencent.calvaza.ds.album.PlayListType
import com.tencent.calvaza.ds.mp.MpListType
import kotlinx.serialization.Serializable

/**
 * Because these fields have defaults, decoding still succeeds when input omits them.
 */
@Serializable
data class LocalLastListenRecord(
    val playListType: PlayListType,

    val timestamp: Long,

    val trackId: String? = null,

    val chapterUid: Int? = null,

    val bookId: String? = null,

    val reviewId: String? = null,

    val elapsed: Long = 0L,

    val duration: Long = 0,

    val chapterPos: Int = 0,

    val wordCount: Int = 0,

    val mpListType: MpListType? = null
)
