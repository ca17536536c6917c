/*
 * Turns old SSML records into SsmlSentence ranges, giving null when the position doesn't parse
 * into a pair.
 */
package com.tencent.calvaza.ds.tts

internal object OldSsmlToSentence : (OldSsmlData) -> SsmlSentence? {
    override fun invoke(data: OldSsmlData): SsmlSentence? {
        val pair = data.position.parseToIntPair() ?: return null
        return SsmlSentence(pair.first, pair.second, data.pinyin, data.word)
    }
}
