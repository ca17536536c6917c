/*
 * Orders DelayDrawLineData ascending by topY; compareValues puts the smaller topY first.
 */
package com.tencent.calvaza.reader.pencil

import java.util.Comparator

class DelayDrawLineTopYComparator : Comparator<DelayDrawLineData> {

    override fun compare(o1: DelayDrawLineData, o2: DelayDrawLineData): Int {
        return compareValues(o1.topY, o2.topY)
    }

}
