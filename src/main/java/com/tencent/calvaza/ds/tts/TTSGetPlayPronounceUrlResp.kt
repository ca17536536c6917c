/*
 * Carries one play URL string, read and written as serialized data through kotlinx.serialization.
 */
package com.tencent.calvaza.ds.tts

import kotlinx.serialization.Serializable

@Serializable
data class TTSGetPlayPronounceUrlResp(
    val playUrl: String
)
