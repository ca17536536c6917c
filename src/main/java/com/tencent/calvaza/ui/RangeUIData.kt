/*
 * Models an inclusive span of integer positions and answers containment, overlap, intersection and
 * covering-span queries; intersect builds a new range only after isConnected finds overlap.
 */
package com.tencent.calvaza.ui

open class RangeUIData constructor(open val startPos: Int, open val endPos: Int) {

    fun contains(pos: Int): Boolean {
        return startPos <= pos && endPos >= pos
    }

    fun encloses(start: Int, end: Int): Boolean {
        return (startPos <= start && endPos >= end)
    }

    fun encloses(other: RangeUIData): Boolean {
        return encloses(other.startPos, other.endPos)
    }

    fun intersect(start: Int, end: Int): RangeUIData? {
        if (isConnected(start, end)) {
            return RangeUIData(Math.max(start, startPos), Math.min(end, endPos))
        }
        return null
    }

    fun intersect(other: RangeUIData): RangeUIData? {
        return intersect(other.startPos, other.endPos)
    }

    fun isConnected(start: Int, end: Int): Boolean {
        // Ends that only touch count as connected, so 1..3 and 3..5 intersect to 3..3.
        return start <= endPos && startPos <= end
    }

    fun isConnected(other: RangeUIData): Boolean {
        // A reversed other range such as 5..2 is never connected here, unlike with the two-int
        // overload.
        return other.startPos <= other.endPos && isConnected(other.startPos, other.endPos)
    }

    fun length(): Int {
        // Measures the gap between ends, so 3..5 has length 2, though contains accepts three
        // positions.
        return endPos - startPos
    }

    fun same(start: Int, end: Int): Boolean {
        return (startPos == start) && (end == endPos)
    }

    fun span(start: Int, end: Int): RangeUIData {
        // Needs no overlap: spanning 1..2 with 5..6 gives 1..6.
        return RangeUIData(Math.min(start, startPos), Math.max(end, endPos))
    }

    fun span(other: RangeUIData): RangeUIData {
        return span(other.startPos, other.endPos)
    }

    override fun toString(): String {
        return "$startPos..$endPos"
    }

}
