/*
 * Serializable text-to-speech request: sentence, model and book id, plus optional chapter, review
 * and translation flag.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.json.SafeBooleanSerializer
import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from decoded input.
 */
@Serializable
data class TTSGetPlayUrlReq(
    val sentence: String,
    val model: String,
    val bookId: String,
    val chapterUid: Int? = null,
    val reviewId: String? = null,
    @Serializable(SafeBooleanSerializer::class) val isTranslateZh: Boolean = false,
)
