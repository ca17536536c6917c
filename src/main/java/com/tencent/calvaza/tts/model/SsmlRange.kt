/*
 * Maps a start..end span of text to a word and its pinyin.
 */
package com.tencent.calvaza.tts.model

data class SsmlRange(
    var start: Int,
    var end: Int,
    var pinyin: String,
    var word: String,
) {
    fun clone(): SsmlRange {
        return SsmlRange(
            start,
            end,
            pinyin,
            word
        )
    }
}
