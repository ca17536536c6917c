/*
 * Predicate that is true when a positioned text is all separators, as judged by
 * WXPlayerUtils.checkAllSeparator.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.tts.wxtts.WXPlayerUtils

object SeparatorOnlyFilter: (TTSAudioLoadService.TextWithPos) -> Boolean {

    override fun invoke(it: TTSAudioLoadService.TextWithPos) = WXPlayerUtils.checkAllSeparator(it.text)
}
