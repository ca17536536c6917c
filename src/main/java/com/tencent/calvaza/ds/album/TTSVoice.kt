/*
 * Holds one text-to-speech voice entry decoded from JSON with kotlinx.serialization; model is the
 * only field without a default, so input lacking it fails to decode.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.json.SafeBooleanSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The male, voicePayType and freeTrial fields decode through SafeBooleanSerializer, while
 * disableLoudnorm uses the standard Boolean decoding, and voiceType is read from the JSON key
 * "voicetype".
 */
@Serializable
data class TTSVoice(
    val icon: String = "",
    @Serializable(with = SafeBooleanSerializer::class)
    val male: Boolean = false,
    val model: String,
    val name: String = "",
    @SerialName("voicetype")
    val voiceType: Int = 0,
    val failModel: String = "",
    val dataSource: String? = null,
    val dataDomain: String = "",
    @Serializable(with = SafeBooleanSerializer::class)
    val voicePayType: Boolean = false,
    @Serializable(with = SafeBooleanSerializer::class)
    val freeTrial: Boolean = false,
    val payTip: TTSVoicePayTip? = null,
    val format: String = "",
    val disableLoudnorm: Boolean = false
)
