/*
 * Holds a decoded segment-info response; every field except synckey falls back to a default when
 * absent.
 */
package com.tencent.calvaza.ds.tts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if the synckey field is absent, since it has no default.
 */
@Serializable
data class SegInfoResp(
    val data: List<SegInfoData> = emptyList(),
    val segVer: Int = 0,

    @SerialName("synckey")
    val chapterSyncKey: Long,
    val titleHash: String? = null
)
