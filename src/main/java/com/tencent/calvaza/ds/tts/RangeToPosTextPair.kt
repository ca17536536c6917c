/*
 * Cuts one bag range out of a long positioned text into its own entry, keeping the pair's index.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.tts.model.BagRange

class RangeToPosTextPair(private val pair: Pair<Int, TTSAudioLoadService.TextWithPos>):
    (BagRange) -> Pair<Int, TTSAudioLoadService.TextWithPos> {

    override fun invoke(range: BagRange): Pair<Int, TTSAudioLoadService.TextWithPos> {
        // Range offsets are relative to the text, so pos and start are added to them. For example,
        // pos 100, start 5 and range 10..30 give position 115 and 20 chars.
        return pair.first to TTSAudioLoadService.parseTextWithPos(
            pair.second.pos + pair.second.start + range.start,
            pair.second.text.substring(range.start, range.end),
            null
        )
    }
}
