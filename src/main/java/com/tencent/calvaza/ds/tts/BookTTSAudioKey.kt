/*
 * Keys a book chapter's TTS audio by bookId and chapterUid, enables URL fetching in the parent,
 * and builds play-URL requests carrying both.
 */
package com.tencent.calvaza.ds.tts

class BookTTSAudioKey(
        bookId: String,
        val chapterUid: Int,
) : TTSAudioKey(
        bookId = bookId,
        supportGetUrl = true,
) {

    override fun parseGetUrlReq(
            text: String,
            voiceModel: String,
    ): TTSGetPlayUrlReq {
        return TTSGetPlayUrlReq(
                text,
                model = voiceModel,
                bookId = bookId,
                chapterUid = chapterUid,
        )
    }

    /**
     * Mixes the same two fields that equals compares, so equal keys hash alike; e.g. a bookId hash
     * of 10 and chapter 3 give 313.
     */
    override fun hashCode(): Int {
        return 31 * bookId.hashCode() + chapterUid
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BookTTSAudioKey) return false
        return (bookId == other.bookId) && (chapterUid == other.chapterUid)
    }

    override fun logStr(): String {
        return "book|$bookId-$chapterUid"
    }
}
