/*
 * Splits an indexed text of 50 or more chars into sentence ranges, compresses the ranges with
 * BagRangeMerger, and cuts each range into its own pair under the same index.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.utils.compress
import com.tencent.calvaza.tts.bagmaker.SentenceSplitter

object SplitLongPosText: (Pair<Int, TTSAudioLoadService.TextWithPos>) ->
    Sequence<Pair<Int, TTSAudioLoadService.TextWithPos>> {

    override fun invoke(it: Pair<Int, TTSAudioLoadService.TextWithPos>):
            Sequence<Pair<Int, TTSAudioLoadService.TextWithPos>> {

        // Texts shorter than 50 chars pass through unchanged as a one-element sequence.
        if (it.second.text.length < 50) {
            return sequenceOf(it)
        }

        val layers = SentenceSplitter.sentenceSplit(it.second.text)
        return layers.asSequence()
            .compress(BagRangeMerger)
            .map(RangeToPosTextPair(it))
    }
}
