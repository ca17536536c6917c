/*
 * Serializable wrapper around one token string, handled through kotlinx.serialization.
 */
package com.tencent.calvaza.ds.tts

import kotlinx.serialization.Serializable

@Serializable
data class TTSToken(
    val token: String
)
