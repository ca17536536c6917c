/*
 * Serializable response holding one required play URL string.
 */
package com.tencent.calvaza.ds.tts

import kotlinx.serialization.Serializable

@Serializable
data class TTSGetPlayUrlResp(
    val playUrl: String,
)
