/*
 * Pairs each positioned text with the length of its text, leaving the text unchanged.
 */
package com.tencent.calvaza.ds.tts

object TextWithLength: (TTSAudioLoadService.TextWithPos) -> Pair<TTSAudioLoadService.TextWithPos, Int> {

    override fun invoke(it: TTSAudioLoadService.TextWithPos) = it to it.text.length
}
