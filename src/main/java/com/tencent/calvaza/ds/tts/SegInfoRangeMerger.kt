/*
 * Walks segments and SSML sentences together, both sorted by start, and holds the first unconsumed
 * sentence in a shared ref between calls.
 */
package com.tencent.calvaza.ds.tts

import kotlin.jvm.internal.Ref

// Attaches to each segment the sorted SSML sentences starting at or before its end.
internal class SegInfoRangeMerger(
    private val currentSsmlRange: Ref.ObjectRef<SsmlSentence?>,
    private val ssmlIterator: Iterator<SsmlSentence>
) : (SegInfo) -> SegInfo {
    override fun invoke(info: SegInfo): SegInfo {
        val currentRange = currentSsmlRange.element
        // Example: with sentences starting at 0, 5 and 12 and a segment ending at 8, the segment
        // takes 0 and 5, and 12 is parked in the ref for a later segment.
        if (currentRange != null &&
            currentRange.start <= info.end
        ) {
            val list = ArrayList<SsmlSentence>()
            list.add(currentRange)
            currentSsmlRange.element = null
            while (ssmlIterator.hasNext()) {
                val next = ssmlIterator.next()
                if (next.start > info.end) {
                    currentSsmlRange.element = next
                    break
                } else {
                    list.add(next)
                }
            }
            return SegInfo(
                info.offset, info.start, info.end, info.type,
                info.ssmlXml, info.mySsmlXml,
                list.distinct(),
                info.hash
            )
        }
        // A segment that ends before the parked sentence's start passes through unchanged.
        return info
    }
}
