/*
 * Serializable response holding an audio URL and id; when absent, content bounds default to -1 and
 * gain to null.
 */
package com.tencent.calvaza.ds.audio

import kotlinx.serialization.Serializable

@Serializable
data class GetAudioUrlResp(
    val url: String,
    val type: Int = 0,
    val audioGain: Float? = null,
    val audioId: String,
    val contentMsStart: Long = -1L,
    val contentMsEnd: Long = -1L,
)
