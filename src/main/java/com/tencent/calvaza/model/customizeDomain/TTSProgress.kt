/*
 * Tracks where text-to-speech playback stands: utterance and text, book and chapter, page,
 * character position, word count, sentence progress and the position within the translation. clone
 * makes a field-for-field copy through Object.clone. The two cloneFrom overloads copy the same
 * fields, from this class or from the players' model.customize.TTSProgress. reset returns every
 * field to its initial value, which sets isLoading back to true.
 */
package com.tencent.calvaza.model.customizeDomain

class TTSProgress : Cloneable {
    var utteranceId = ""
    var text = ""
    var bookId = ""
    var chapterUid = 0
    var chapterIdx = 0
    var page = 0
    var header = 0
    var chapterPosInChar = 0
    var wordCount = 0
    var isLoading = true

    // 当前句子朗读的比例
    var sentenceProgress = 0

    // 当前句子的偏移量
    var sentencePosOffset = 0

    // Position and length in the translated text, and whether the translation was playing.
    var translatePos = 0
    var translateCnt = 0
    var playTranslation = false

    /**
     * Because the class implements Cloneable, super.clone returns a field-for-field copy. Every
     * field is a primitive or an immutable String, so the copy shares nothing mutable with the
     * source.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * The same copy from the players' progress (model.customize.TTSProgress: these fields plus
     * transWordCount and type, which this form does not keep).
     */
    fun cloneFrom(other: com.tencent.calvaza.model.customize.TTSProgress) {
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
        playTranslation = other.playTranslation
    }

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
        playTranslation = other.playTranslation
    }

    /**
     * Must mirror the initializers above. Any new field needs a line here and in both cloneFrom
     * overloads, or resets and copies will miss it.
     */
    fun reset() {
        utteranceId = ""
        text = ""
        bookId = ""
        chapterUid = 0
        chapterIdx = 0
        page = 0
        header = 0
        chapterPosInChar = 0
        wordCount = 0
        isLoading = true
        sentenceProgress = 0
        sentencePosOffset = 0
        translatePos = 0
        translateCnt = 0
        playTranslation = false
    }

    /**
     * Leaves out chapterIdx, isLoading and the three translation fields, so two logged progresses
     * can print alike yet differ.
     */
    override fun toString(): String {
        return "TTSProgress(" +
            "utteranceId='" + utteranceId + '\''.toString() +
            ", text='" + text + '\''.toString() +
            ", bookId='" + bookId + '\''.toString() +
            ", chapterUid=" + chapterUid +
            ", chapterPosInChar=" + chapterPosInChar +
            ", page=" + page +
            ", header=" + header +
            ", wordCount=" + wordCount +
            ", sentenceProgress=" + sentenceProgress +
            ", sentencePosOffset=" + sentencePosOffset +
            ")"
    }
}
