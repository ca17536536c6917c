/*
 * Serializable reply holding a base status and audio as a link or inline data.
 */
package com.tencent.calvaza.ds.tts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only baseResponse lacks a default, so it is required.
 */
@Serializable
data class TTSAudioResp(
    val baseResponse: TTSBaseResp,
    val uin: Long = 0L,
    @SerialName("audio_format")
    val format: String = "mp3",
    @SerialName("audio_url")
    val url: String? = null,
    @SerialName("audio_data")
    val data: String? = null,
)
