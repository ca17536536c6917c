/*
 * Serializable credential data whose cosResp reads the Response key; every field defaults, so
 * absent keys decode to empty or zero values.
 */
package com.tencent.calvaza.ds.tts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TTSRemoteCredential(
    @SerialName("Response") val cosResp: CosResponse = CosResponse(),
    val bucket: String = "",
    val directoryPrefix: String = "",
    val serverTime: Long = 0,
    val region: String = "",
    val objectUrls: List<String> = emptyList(),
)
