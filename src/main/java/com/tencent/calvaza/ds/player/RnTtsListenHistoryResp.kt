/*
 * Serializable snapshot of chapter listening state; the translation flag is decoded through
 * SafeBooleanSerializer and may be null.
 */
package com.tencent.calvaza.ds.player

import com.tencent.calvaza.ds.json.SafeBooleanSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class RnTtsListenHistoryResp(
    val chapterUid: Int,
    val progress: Double,
    val duration: Long,
    val lastPlayTime: Long,
    val chapterPos: Int,
    val wordCount: Int,
    val isChinese: Boolean,
    @Serializable(with = SafeBooleanSerializer::class)
        /** 是否播放译文 */
    val playTranslation: Boolean?,
    @Transient
    val speed: Int = 0,
)
