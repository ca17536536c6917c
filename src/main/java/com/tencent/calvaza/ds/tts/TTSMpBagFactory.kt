/*
 * Builds one TTSMpBag for each indexed positioned text, using the audio key, the text's pos and
 * the position index passed in by the caller.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.collections.SingleList
import com.tencent.calvaza.mp.model.TTSMpBag
import com.tencent.calvaza.tts.model.BagRange
import com.tencent.calvaza.tts.model.TTSBag
import com.tencent.calvaza.tts.wxtts.WXPlayerUtils

class TTSMpBagFactory(private val key: MpTTSAudioKey): (Int, Pair<Int, TTSAudioLoadService.TextWithPos>) -> TTSMpBag {

    override fun invoke(index: Int, pair: Pair<Int, TTSAudioLoadService.TextWithPos>) = TTSMpBag(
        key,
        pair.second.pos,
        index
    ).apply {
        // Special chars are replaced in the bag text, but the utterance id is built from the
        // pair's index and the unreplaced text.
        text = WXPlayerUtils.replaceSpecialChar(pair.second.text)
        utteranceId = TTSBag.generateUtteranceId(pair.first, pair.second.text)
        // A single range that covers the whole origin length at split level 0.
        ranges = mutableListOf(BagRange(0, pair.second.originLength, 0))
        // Sets index to the pair's own index, after the constructor has received the position
        // index.
        this.index = pair.first
    }
}
