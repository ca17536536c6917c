/*
 * Bundles text, model name, style, format, token and uid into one record that
 * kotlinx.serialization encodes.
 */
package com.tencent.calvaza.ds.tts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Some properties serialize under other keys: for example, bookId becomes key_prefix and type
 * becomes busi_type.
 */
@Serializable
data class TTSAudioReq(
    @SerialName("key_prefix")
    val bookId: String,
    @SerialName("chapter_id")
    val chapterUid: Int,
    @SerialName("model_name")
    var modelName: String,
    val style: Int,
    @SerialName("text_utf8")
    val text: String,
    val token: String,
    val uid: Long,
    val version: String,
    @SerialName("busi_type")
    val type: Int,
    val format: Int
)
