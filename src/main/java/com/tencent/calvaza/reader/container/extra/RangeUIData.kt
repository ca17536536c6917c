/*
 * Models a range of integer positions whose two ends are both inclusive, and combines ranges the
 * way sets combine. Intersect, span and the connection checks work only by comparing endpoints.
 * Each combining call returns a new plain RangeUIData.
 */
package com.tencent.calvaza.reader.container.extra

import com.tencent.calvaza.book.domain.TranslateMode
import kotlin.math.max
import kotlin.math.min

open class RangeUIData(open val startPos: Int, open val endPos: Int) {
    fun intersect(rangeUIData: RangeUIData): RangeUIData? = intersect(rangeUIData.startPos, rangeUIData.endPos)

    /**
     * Ranges that only touch count as connected, so [0,5] with [5,9] gives the one-point range
     * [5,5]. The new object's rangeTranslateMode starts again at NONE_TRANSLATE.
     */
    fun intersect(start: Int, end: Int): RangeUIData? {
        return if (isConnected(start, end)) {
            RangeUIData(max(start, startPos), min(end, endPos))
        } else null
    }

    fun encloses(rangeUIData: RangeUIData): Boolean = encloses(rangeUIData.startPos, rangeUIData.endPos)

    fun encloses(start: Int, end: Int): Boolean {
        return startPos <= start && end <= endPos
    }

    fun span(rangeUIData: RangeUIData): RangeUIData = span(rangeUIData.startPos, rangeUIData.endPos)

    /**
     * Covers both ranges even when they are apart, so [0,2] and [7,9] give [0,9].
     */
    fun span(start: Int, end: Int): RangeUIData {
        return RangeUIData(min(start, startPos), max(end, endPos))
    }

    fun contains(pos: Int): Boolean {
        return pos in startPos..endPos
    }

    fun same(start: Int, end: Int): Boolean {
        return startPos == start && endPos == end
    }

    /**
     * 不仅仅是范围重叠（intersect），而是连接起来的意思，端点相接也被认为是连接的。
     * 传入的范围起点大于终点时不认为是连接的。
     */
    fun isConnected(rangeUIData: RangeUIData): Boolean {
        return rangeUIData.startPos <= rangeUIData.endPos && isConnected(rangeUIData.startPos, rangeUIData.endPos)
    }

    /**
     * Unlike the RangeUIData overload, this one does not reject an input whose start is greater
     * than its end.
     */
    fun isConnected(start: Int, end: Int): Boolean {
        return start <= endPos
                && startPos <= end
    }

    var rangeTranslateMode = TranslateMode.NONE_TRANSLATE
    /**
     * Computes end minus start, so [5,5] has length 0 even though contains(5) is true.
     */
    fun length() = endPos - startPos

    override fun toString(): String {
        return """$startPos..$endPos"""
    }

}
