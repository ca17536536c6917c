/*
 * Wraps a best-mark entry with the positions of its parsed range. It picks which stored range
 * string to use for a given translation mode, and orders entries by chapter and then by position.
 */
package com.tencent.calvaza.reader.container.extra

import com.tencent.calvaza.book.domain.TranslateMode
import com.tencent.calvaza.model.domain.BestMarkContent
import com.tencent.calvaza.noteservice.actioin.RangeParseAction
import com.tencent.calvaza.noteservice.actioin.ifNullOrEmpty

class RangedBestMarkContent : BestMarkContent(), Comparable<RangedBestMarkContent>, RangeParseAction {
    override var isPageReview: Boolean = false
    override var rangeTranslateMode = TranslateMode.NONE_TRANSLATE

    override var rangeStart = 0

    override var rangeEnd = 0

    override val rangeString: String?
        get() = range

    override fun getTranslateRangeString(translateMode: TranslateMode): String?{
        // In show-translate mode it reads simplifiedRange, and in hide-translate mode it reads
        // traditionalRange. Each passes range to ifNullOrEmpty as the fallback. Any other mode
        // returns range through rangeString.
        return when(translateMode){
            TranslateMode.TRADITION_SHOW_TRANSLATE -> simplifiedRange?.ifNullOrEmpty { range }
            TranslateMode.TRADITION_HIDE_TRANSLATE -> traditionalRange.ifNullOrEmpty { range }
            else ->  rangeString
        }
    }

    /**
     * Sorts by chapterIdx, then rangeStart, then rangeEnd. For example, two entries in the same
     * chapter that both start at 10 and end at 20 and 25 compare as -5, so the shorter one sorts
     * first.
     */
    override fun compareTo(other: RangedBestMarkContent): Int {
        val chapterCmp = chapterIdx - other.chapterIdx
        return if (chapterCmp != 0) {
            chapterCmp
        } else {
            val startCmp = rangeStart - other.rangeStart
            if (startCmp == 0) {
                rangeEnd - other.rangeEnd
            } else {
                startCmp
            }
        }
    }
}
