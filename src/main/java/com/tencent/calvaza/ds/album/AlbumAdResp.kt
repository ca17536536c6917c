/*
 * Holds an album's ad-unlock state as decoded by kotlinx.serialization; every field has a default,
 * so a missing key yields an empty string or set, zero, or false, while showHearBtn falls back to
 * true.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.json.SafeBooleanSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The two Boolean fields are decoded through SafeBooleanSerializer instead of the built-in boolean
 * decoder.
 */
@Serializable
data class AlbumAdResp(
    @SerialName("label") val label: String = "",
    @SerialName("todayWatchNum") val todayWatchNum: Int = 0,
    // 是否可继续领取
    @Serializable(with = SafeBooleanSerializer::class)
    @SerialName("canContinueWatch") val canContinueWatch: Boolean = false,
    // 已广告解锁的章节
    @SerialName("unlockTrackIds") val unlockTrackIds: Set<String> = emptySet(),
    @SerialName("promotionTitle") val promotionTitle: String = "",
    @SerialName("promotionSubtitle") val promotionSubtitle: String = "",
    @Serializable(with = SafeBooleanSerializer::class)
    @SerialName("showHearBtn") val showHearBtn: Boolean = true
)
