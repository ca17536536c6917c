/*
 * Assembles one section's SegInfo sequence: sentences become SegInfo objects carrying the given
 * offset and are sorted by start. They are then merged with old SSML sentences, which are sorted
 * the same way.
 */
package com.tencent.calvaza.ds.tts

import kotlin.jvm.internal.Ref

internal class SegInfoSequenceBuilder(
    private val bookId: String,
    private val chapterUid: Int
) : (SegInfoData, Int) -> Sequence<SegInfo> {
    override fun invoke(data: SegInfoData, totalOffset: Int): Sequence<SegInfo> {
        // When two records share an index, the later one wins, because associateBy keeps the last
        // value.
        val ssmlIndexMap = data.newSsmlData.associateBy({ it.index }, { it.sentence })
        val mySsmlIndexMap = data.mySsmlData.associateBy({ it.index }, { it.sentence })
        val ssmlIterator = data.ssml.asSequence()
            .map(OldSsmlToSentence)
            .filterNotNull()
            .sortedWith(SsmlSentenceStartComparator())
            .iterator()
        val currentSsmlRange = Ref.ObjectRef<SsmlSentence?>()
        // Primes the merger's cursor with the first sentence; a null cursor means no segment
        // receives sentences.
        currentSsmlRange.element = if (ssmlIterator.hasNext()) ssmlIterator.next() else null
        return data.sentences.asSequence()
            .mapIndexed(
                SegInfoFactory(
                    data,
                    ssmlIndexMap,
                    mySsmlIndexMap,
                    bookId,
                    chapterUid,
                    totalOffset
                )
            )
            .filterNotNull()
            .sortedWith(SegInfoStartComparator())
            .map(SegInfoRangeMerger(currentSsmlRange, ssmlIterator))
    }
}
