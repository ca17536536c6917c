/*
 * Status pair of a code and message; both default when absent.
 */
package com.tencent.calvaza.ds.tts

import kotlinx.serialization.Serializable

@Serializable
data class TTSBaseResp(
    val ret: Int = 0,
    val msg: String = "",
)
