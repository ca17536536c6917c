package com.tencent.calvaza.reader.container.extra

/**
 * One highlighted search hit on a page: the UI character range (both ends inclusive, as in
 * [RangeUIData]) where a result's keyword overlaps the page.
 */
class ContentSearchUIData(startPos: Int, endPos: Int) : RangeUIData(startPos, endPos) {
    /** First character of the hit on the page, in UI positions. */
    val startUiPositionInChar: Int get() = startPos

    /** Last character of the hit (inclusive), in UI positions. */
    val endUiPositionInChar: Int get() = endPos

    override fun toString(): String = "ContentSearchUIData($startPos..$endPos)"
}
