/*
 * Predicate that is true when an MpTTSText's text is all separators, as judged by
 * WXPlayerUtils.checkAllSeparator.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.mp.MpTTSText
import com.tencent.calvaza.tts.wxtts.WXPlayerUtils

object MpTextIsSeparator: (MpTTSText) -> Boolean {

    override fun invoke(it: MpTTSText) = WXPlayerUtils.checkAllSeparator(it.text)
}
