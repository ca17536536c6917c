/*
 * Joins two neighbouring bag ranges into one range that covers both, unless the combined text
 * would be too long.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.tts.model.BagRange

object BagRangeMerger: (BagRange, BagRange) -> BagRange? {

    override fun invoke(frontRange: BagRange, nextRange: BagRange): BagRange? {
        val leftWordCount = frontRange.end - frontRange.start
        val rightWordCount = nextRange.end - nextRange.start
        //过滤句子长度，减少bag个数
        if (leftWordCount + rightWordCount > 25 && (leftWordCount > 6 && rightWordCount > 2)) {
            return null
        }
        // The merged range keeps the front range's split level and last flag.
        return BagRange(frontRange.start, nextRange.end, frontRange.splitLevel, frontRange.isLevelLast)
    }
}
