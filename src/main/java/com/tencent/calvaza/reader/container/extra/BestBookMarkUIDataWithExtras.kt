/*
 * Extends a best mark with an optional underline and reviews. When an underline is set, startPos
 * and endPos come from underline.span over the mark's own range; otherwise they come from that
 * range. The reviews do not change the range.
 */
package com.tencent.calvaza.reader.container.extra

import com.tencent.calvaza.reader.plugin.underline.UnderlineUIData

class BestBookMarkUIDataWithExtras(
        markUIData: BestBookMarkUIData,
        startPos:Int = markUIData.startPos,
        endPos:Int = markUIData.endPos):
        BestBookMarkUIData(markUIData.bestMarkContent, startPos, endPos){
    //划线
    var underline:UnderlineUIData? = null
    //书评
    var reviews:List<ReviewUIData>? = null

    private val extraRange: RangeUIData = RangeUIData(startPos, endPos)
    private fun getExtraRange(): RangeUIData {
        return underline?.span(extraRange) ?: extraRange
    }

    override val startPos: Int
        get() = getExtraRange().startPos
    override val endPos: Int
        get() = getExtraRange().endPos
}
