/*
 * Sealed base for audio keys tied to a book; a subclass that can fetch a play URL overrides
 * parseGetUrlReq, otherwise it throws DataSourceException 10008.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.error.DataSourceException

sealed class TTSAudioKey(
    val bookId: String,
    val supportGetUrl: Boolean
) {
    abstract fun logStr(): String

    internal open fun parseGetUrlReq(text: String, voiceModel: String): TTSGetPlayUrlReq {
        throw DataSourceException(10008, "this tts key not support get play url $this")
    }
}
