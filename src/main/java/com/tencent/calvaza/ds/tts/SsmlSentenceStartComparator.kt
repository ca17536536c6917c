/*
 * Orders SSML sentences by ascending start, so the merger can consume them in sequence.
 */
package com.tencent.calvaza.ds.tts

internal class SsmlSentenceStartComparator : Comparator<SsmlSentence> {
    override fun compare(p1: SsmlSentence, p2: SsmlSentence): Int {
        return compareValues(p1.start, p2.start)
    }
}
