/*
 * Mutable snapshot of text-to-speech playback: utterance and text, book, chapter and page
 * position, sentence progress and translation playback state. A holder can move one instance
 * forward with cloneFrom, or take an independent copy with clone. reset returns every field to its
 * initial value, including isLoading to true.
 */
package com.tencent.calvaza.model.customize

class TTSProgress : Cloneable {
    var utteranceId: String = ""
    var text: String = ""
    var bookId: String = ""
    var chapterUid: Int = 0
    var chapterIdx: Int = 0
    var chapterPosInChar: Int = 0
    var page: Int = 0
    var header: Int = 0
    var wordCount: Int = 0
    var isLoading: Boolean = true
    var sentenceProgress: Int = 0
    var sentencePosOffset: Int = 0
    var translatePos: Int = 0
    var translateCnt: Int = 0
    var transWordCount: Int = 0
    var playTranslation: Boolean = false
    var type: Int = 0

    /** The form the players and the bag conversion use for [isLoading]. */
    var loading: Boolean
        get() = isLoading
        /**
         * isLoading already produces a JVM setter named setLoading, so this setter is renamed to
         * avoid the clash. Both setters write the same field.
         */
        @JvmName("setLoadingValue") set(value) {
            isLoading = value
        }

    /**
     * Field-by-field copy from Object.clone. Every field is a primitive or an immutable String, so
     * the copy shares nothing mutable. Callers must cast the Any result.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Copies all seventeen fields, and reset lists the same seventeen, so a new field belongs in
     * both.
     */
    fun cloneFrom(other: TTSProgress) {
        utteranceId = other.utteranceId
        text = other.text
        bookId = other.bookId
        chapterUid = other.chapterUid
        chapterIdx = other.chapterIdx
        chapterPosInChar = other.chapterPosInChar
        page = other.page
        header = other.header
        wordCount = other.wordCount
        isLoading = other.isLoading
        sentenceProgress = other.sentenceProgress
        sentencePosOffset = other.sentencePosOffset
        translatePos = other.translatePos
        translateCnt = other.translateCnt
        transWordCount = other.transWordCount
        playTranslation = other.playTranslation
        type = other.type
    }

    fun reset() {
        utteranceId = ""
        text = ""
        bookId = ""
        chapterUid = 0
        chapterIdx = 0
        chapterPosInChar = 0
        page = 0
        header = 0
        wordCount = 0
        isLoading = true
        sentenceProgress = 0
        sentencePosOffset = 0
        translatePos = 0
        translateCnt = 0
        transWordCount = 0
        playTranslation = false
        type = 0
    }

    override fun toString(): String {
        return "TTSProgress(utteranceId='$utteranceId', text='$text', bookId='$bookId', chapterUid=$chapterUid, chapterPosInChar=$chapterPosInChar, page=$page, header=$header, wordCount=$wordCount, sentenceProgress=$sentenceProgress, sentencePosOffset=$sentencePosOffset, translatePos=$translatePos, translateCnt=$translateCnt, playTranslation=$playTranslation, type=$type)"
    }
}
