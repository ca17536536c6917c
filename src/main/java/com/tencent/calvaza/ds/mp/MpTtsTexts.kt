package com.tencent.calvaza.ds.mp

import kotlinx.serialization.Serializable

/**
 * MpTtsTexts
 * @property info MpInfo
 * @property texts List<MpTTSText>
 */
@Serializable
data class MpTtsTexts(
    val info: MpInfo,
    val texts: List<MpTTSText>,
    val updateTime: Long
)
