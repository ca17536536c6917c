/*
 * Identifies a TTS audio item by book ID plus review ID, with URL fetching enabled. equals and
 * hashCode use both fields and require the exact same class, so keys of other subclasses never
 * match. parseGetUrlReq builds the play-URL request carrying the review ID.
 */
package com.tencent.calvaza.ds.tts

class MpTTSAudioKey(
    bookId: String,
    val reviewId: String,
): TTSAudioKey(
    bookId = bookId,
    supportGetUrl = true,
) {
    override fun logStr(): String {
        // For example, book "b1" and review "r2" log as "mp|b1-r2".
        return "mp|${bookId}-$reviewId"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A subclass instance with the same IDs is still unequal.
        if (javaClass != other?.javaClass) return false

        other as MpTTSAudioKey

        if (bookId != other.bookId) return false
        if (reviewId != other.reviewId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = bookId.hashCode()
        result = 31 * result + reviewId.hashCode()
        return result
    }

    override fun parseGetUrlReq(
        text: String,
        voiceModel: String
    ): TTSGetPlayUrlReq {
        // The fourth argument is passed by position as null, and the review ID is set by name.
        return TTSGetPlayUrlReq(
            sentence = text,
            model = voiceModel,
            bookId = bookId,
            null,
            reviewId = reviewId,
        )
    }

}
