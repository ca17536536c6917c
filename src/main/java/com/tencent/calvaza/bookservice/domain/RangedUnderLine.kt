/*
 * Holds one underline's range text in plain, simplified and traditional forms with its count,
 * score and type, and serves it to RangeParseAction users.
 */
package com.tencent.calvaza.bookservice.domain

import com.tencent.calvaza.book.domain.TranslateMode
import com.tencent.calvaza.noteservice.actioin.RangeParseAction
import com.tencent.calvaza.noteservice.actioin.ifNullOrEmpty

class RangedUnderLine : RangeParseAction {
    var count: Int = 0
    override var isPageReview: Boolean = false
    var range: String = ""
    var score: Double = 0.0
    var simplifiedRange: String = ""
    var traditionalRange: String = ""
    var type: Int = 0
    override val rangeString: String
        get() = range

    /**
     * Traditional show-translate mode returns simplifiedRange and hide-translate mode returns
     * traditionalRange, each through ifNullOrEmpty with range as fallback; other modes return
     * range.
     */
    override fun getTranslateRangeString(translateMode: TranslateMode): String? {
        return if (translateMode === TranslateMode.TRADITION_SHOW_TRANSLATE) {
            ifNullOrEmpty(simplifiedRange) { range }
        } else if (translateMode === TranslateMode.TRADITION_HIDE_TRANSLATE) {
            ifNullOrEmpty(traditionalRange) { range }
        } else rangeString

    }

    override var rangeStart = -1
    override var rangeEnd = -1
    override var rangeTranslateMode = TranslateMode.NONE_TRANSLATE
}
