/*
 * One alert voice entry; all three fields are required and non-null.
 */
package com.tencent.calvaza.ds.tts

import kotlinx.serialization.Serializable

@Serializable
data class TTSAlertVoiceItem(
    val voiceType:String,
    val voiceFileName:String,
    val voiceOriUrl:String,
) {
}
