/*
 * Gives range-based notes a shared natural ordering so reviews and bookmarks can be sorted in one
 * list.
 */
package com.tencent.calvaza.note.domain

import com.tencent.calvaza.reader.RangeParseAction
import java.io.Serializable

/**
 * 这里关于chapterIndex的赋值，在create方法中需要注意
 */
interface RangeNote : Note, Comparable<RangeNote>, Serializable, RangeParseAction {

    /**
     * Orders by chapter index ascending, then by article creation time with the newer first, then
     * by review id, then by rangeStart and rangeEnd ascending. For example, two notes in chapter 5
     * with equal times and ids and starts of 10 and 40 sort the 10 first.
     */
    override fun compareTo(rangeNote: RangeNote): Int {
        val thisIndex = getChapterIndex()
        val otherIndex = rangeNote.getChapterIndex()
        val rangeDelta = thisIndex.compareTo(otherIndex)
        if (rangeDelta != 0) {
            return rangeDelta
        } else {
            val thisMpTime = getMpCreateTime()
            val otherMpTime = rangeNote.getMpCreateTime()
            if (thisMpTime.after(otherMpTime)) {
                return -1
            }
            if (thisMpTime.before(otherMpTime)) {
                return 1
            }

            val thisMpReviewId = getMpReviewId()
            val otherMpReviewId = rangeNote.getMpReviewId()
            val compareReviewId = thisMpReviewId.compareTo(otherMpReviewId)

            if (compareReviewId != 0) {
                return compareReviewId
            } else {
                val compareStart = rangeStart - rangeNote.rangeStart
                return if (compareStart == 0) {
                    rangeEnd - rangeNote.rangeEnd
                } else {
                    compareStart
                }
            }

        }
    }
}
