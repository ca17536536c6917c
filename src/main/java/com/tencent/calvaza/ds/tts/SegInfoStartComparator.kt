/*
 * Orders SegInfo values by ascending start, as the range merger requires.
 */
package com.tencent.calvaza.ds.tts

internal class SegInfoStartComparator : Comparator<SegInfo> {
    override fun compare(p1: SegInfo, p2: SegInfo): Int {
        return compareValues(p1.start, p2.start)
    }
}
