/*
 * Records the chapter uid, page and VirtualPage for a left and a right page. Callers can test a
 * new position with same() before storing it with set().
 */
package com.tencent.calvaza.reader.pencil

import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.reader.cursor.VirtualPage

@StabilityInferred(parameters = 0)
class TurnPageStatus {
    var chapterUid: Int? = null
    var page: Int? = null
    var status: VirtualPage? = null

    var rightChapterUid: Int? = null
    var rightPage: Int? = null
    var rightStatus: VirtualPage? = null

    /**
     * After clear, same() called with six nulls returns true.
     */
    fun clear() {
        this.chapterUid = null
        this.page = null
        this.status = null
        this.rightChapterUid = null
        this.rightPage = null
        this.rightStatus = null
    }

    fun same(
        chapterUid: Int?,
        page: Int?,
        status: VirtualPage?,
        rightChapterUid: Int?,
        rightPage: Int?,
        rightStatus: VirtualPage?
    ): Boolean {
        // Ints are compared by value, but VirtualPage by reference, so an equal copy of a page
        // still counts as different.
        return chapterUid == this.chapterUid && page == this.page
                && rightChapterUid == this.rightChapterUid && rightPage == this.rightPage
                && status === this.status && rightStatus === this.rightStatus
    }

    fun set(
        chapterUid: Int?,
        page: Int?,
        status: VirtualPage?,
        rightChapterUid: Int?,
        rightPage: Int?,
        rightStatus: VirtualPage?
    ) {
        this.chapterUid = chapterUid
        this.page = page
        this.status = status
        this.rightChapterUid = rightChapterUid
        this.rightPage = rightPage
        this.rightStatus = rightStatus
    }
}
