/*
 * Predicate that is true when a positioned text is empty or holds only whitespace.
 */
package com.tencent.calvaza.ds.tts

object BlankTextFilter: (TTSAudioLoadService.TextWithPos) -> Boolean {

    override fun invoke(it: TTSAudioLoadService.TextWithPos) = it.text.isBlank()
}
