/*
 * Defines the natural order of range notes. They are sorted by chapter index ascending, then by MP
 * create time with newest first, then by MP review id, then by range start and range end
 * ascending. NoteUtils.mergeNotes sorts by this order before it groups notes.
 */
package com.tencent.calvaza.noteservice.domain

import com.tencent.calvaza.noteservice.actioin.RangeParseAction
import java.io.Serializable

interface RangeNote : Note, Comparable<RangeNote>, Serializable, RangeParseAction {
    /**
     * For example, chapters 3 and 5 give -2, so chapter 3 sorts first whatever the other fields
     * hold.
     */
    override fun compareTo(rangeNote: RangeNote): Int = (chapterIndex - rangeNote.chapterIndex)
            .let { cmp ->
                if (cmp != 0) { // 按目录排序
                    cmp
                } else if (mpCreateTime.after(rangeNote.mpCreateTime)) { // 公众号文章按创建顺序倒排
                    -1
                } else if (mpCreateTime.before(rangeNote.mpCreateTime)) {
                    // Suppose the create times and review ids are equal, the starts are both 10
                    // and the ends are 20 and 15. The result is 5, so the shorter range comes
                    // first.
                    1
                } else mpReviewId.compareTo(rangeNote.mpReviewId)
                        .let { cmp1 -> // 公众号文章再按reviewId排序
                            if (cmp1 != 0) cmp1
                            else (rangeStart - rangeNote.rangeStart)
                                    .let { cmp2 ->
                                        // 顺序排列。
                                        if (cmp2 == 0) rangeEnd - rangeNote.rangeEnd
                                        else cmp2
                                    }
                        }
            }
}
