/*
 * Pairs each MpTTSText's index with a positioned text parsed from its start position and text,
 * with no translate marking.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.mp.MpTTSText

object MpTextToIndexedPos: (MpTTSText) -> Pair<Int, TTSAudioLoadService.TextWithPos> {

    override fun invoke(it: MpTTSText): Pair<Int, TTSAudioLoadService.TextWithPos> {
        return it.index to TTSAudioLoadService.parseTextWithPos(it.startPos, it.text, null)
    }
}
