/*
 * Adds integer range bounds to a bookmark entry and orders entries by chapter index, then range
 * start, then range end. rangeString passes the inherited range text to RangeParseAction.
 */
package com.tencent.calvaza.markcontent.bestmark.model

import com.tencent.calvaza.model.domain.BestMarkContent
import com.tencent.calvaza.reader.RangeParseAction

class RangedBestMarkContent : BestMarkContent(), Comparable<RangedBestMarkContent>, RangeParseAction {
    override var rangeStart: Int = 0
    override var rangeEnd:Int = 0

    override val rangeString: String?
        get() = range

    override fun compareTo(other: RangedBestMarkContent): Int {
        val indexCompare = chapterIdx - other.chapterIdx
        return if (indexCompare != 0) {
            indexCompare
        } else {
            // For example, in the same chapter, starts 5 and 5 with ends 9 and 12 give -3, so the
            // first entry sorts earlier.
            val startCompare = rangeStart - other.rangeStart
            if (startCompare == 0) {
                rangeEnd - other.rangeEnd
            } else {
                startCompare
            }
        }
    }
}
