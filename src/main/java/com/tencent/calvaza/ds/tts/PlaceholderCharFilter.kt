/*
 * Predicate that is true only for text that is exactly the single character U+F108.
 */
package com.tencent.calvaza.ds.tts

object PlaceholderCharFilter: (TTSAudioLoadService.TextWithPos) -> Boolean {

    override fun invoke(it: TTSAudioLoadService.TextWithPos) =
        it.text.length == 1 && it.text[0] == '\uf108'
}
