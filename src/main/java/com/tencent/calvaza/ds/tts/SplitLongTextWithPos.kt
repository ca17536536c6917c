/*
 * Breaks a positioned line of 50 or more chars at separator characters, then rebuilds each piece
 * as a positioned text through MergeSplitPieces. Shorter lines, and lines that give fewer than two
 * pieces, pass through unchanged.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.tts.wxtts.WXPlayerUtils

object SplitLongTextWithPos: (TTSAudioLoadService.TextWithPos) -> Sequence<TTSAudioLoadService.TextWithPos> {

    override fun invoke(it: TTSAudioLoadService.TextWithPos): Sequence<TTSAudioLoadService.TextWithPos> {
        if (it.text.length < 50) {
            return sequenceOf(it)
        }

        // 在分隔符处切分过长的行
        val list = mutableListOf<Pair<Int, String>>()
        // Start offset of the current piece. A cut at pos needs pos to be at least 15 past lastSep
        // and at most length - 15. For example, a 60-char line allows its first cut at a separator
        // in 15..45.
        var lastSep = 0
        (it.text as CharSequence).forEachIndexed { pos, c ->
            if (pos <= (it.text.length - 15) && lastSep + 15 <= pos &&
                WXPlayerUtils.simpleSeparatorCharSet.contains(c)) {
                list.add(lastSep to it.text.substring(lastSep, pos + 1))
                lastSep = pos + 1
            }
        }
        // Adds the tail after the last cut, or the whole text if nothing was cut.
        if (lastSep < it.text.length) {
            list.add(lastSep to it.text.substring(lastSep, it.text.length))
        }
        // A single piece means no separator qualified, so the original line is logged and returned
        // unchanged.
        if (list.size < 2) {
            TTSAudioLoadService.ttsLogger.warn("TTSAudioLoadService",
                "innerLoadOffline: divide line failed ${it.text.length} ${it.text}")
            return sequenceOf(it)
        }
        return list.asSequence().mapIndexed(MergeSplitPieces(it))
    }
}
