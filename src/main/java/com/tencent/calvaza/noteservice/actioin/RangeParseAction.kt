/*
 * Parses a range string of the form "start" or "start-end" into rangeStart and rangeEnd, taken
 * either from rangeString or from a string chosen by translation mode, and records that mode and
 * whether the range is a single page point.
 */
package com.tencent.calvaza.noteservice.actioin

import com.tencent.calvaza.book.domain.TranslateMode

interface RangeParseAction {
    companion object {
        const val NO_RANGE = -1
    }

    var rangeStart: Int
    var rangeEnd: Int
    val rangeString: String?

    var isPageReview: Boolean

    var rangeTranslateMode: TranslateMode

    fun isRangeValidate(): Boolean {
        // A part that could not be parsed becomes NO_RANGE, so a failed parse makes this false.
        return rangeStart != NO_RANGE && rangeEnd != NO_RANGE && rangeStart <= rangeEnd
    }

    fun parseRange() {
        val range = rangeString
        rangeTranslateMode = TranslateMode.NONE_TRANSLATE
        handleRange(range)
    }

    fun getTranslateRangeString(translateMode: TranslateMode): String?

    fun parseTranslateRange(translateMode: TranslateMode) {
        val range = getTranslateRangeString(translateMode)
        this.rangeTranslateMode = translateMode
        handleRange(range)
    }

    private fun handleRange(range: String?) {
        // A null or blank string leaves the previous range fields as they were, although the
        // caller has already updated rangeTranslateMode.
        if (range.isNullOrBlank()) return
        val array = range.split('-')
        if (array.isEmpty()) return
        rangeStart = array.first().toIntOrNull() ?: NO_RANGE
        if (array.size == 1) {
            rangeEnd = rangeStart
            isPageReview = true
        } else {
            // The end is stored minus one, so "3-8" gives 3..7, while "5" alone gives 5..5 with
            // isPageReview true.
            rangeEnd = array.last().toIntOrNull()?.let { it - 1 } ?: NO_RANGE
            isPageReview = false
        }
    }

    fun rangeDelta() = 1
}
