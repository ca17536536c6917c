/*
 * Serializable request pairing a book id with one sentence; neither field has a default.
 */
package com.tencent.calvaza.ds.tts

import kotlinx.serialization.Serializable

@Serializable
data class TTSGetPronouncePlayUrlReq(
    val bookId: String,
    val sentence: String,
)
