/*
 * Turns rangeString such as "3-8" into rangeStart and rangeEnd, lowering the end by rangeDelta.
 */
package com.tencent.calvaza.reader

import com.google.common.base.Optional
import com.google.common.primitives.Ints

/**
 * 字符range解析
 *
 */
interface RangeParseAction {

    val rangeString: String?

    var rangeStart: Int

    var rangeEnd: Int

    fun rangeDelta(): Int {
        return 1
    }

    /**
     * sRange与range的转换
     */
    fun parseRange() {
        rangeString?.let {
            val ranges: List<String> = it.split('-')
            if (ranges.isNotEmpty()) {
                rangeStart = Optional.fromNullable(Ints.tryParse(ranges.get(0))).or(0)
                rangeEnd = if (ranges.size > 1) {
                    // With the default delta of 1, "3-8" gives start 3 and end 7, and an
                    // unparsable end counts as 1, so the end becomes 0.
                    Optional.fromNullable(Ints.tryParse(ranges.get(1))).or(1) - rangeDelta()
                } else {
                    rangeStart
                }
            }
        }
    }

}
