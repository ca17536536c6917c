/*
 * Extends an incremental data list with separate book, lecture and lecture-book lists, and adds
 * null-or-empty checks for each. It also overrides the parent's data and updated lists.
 */
package com.tencent.calvaza.readingstatservice.domain

import com.tencent.calvaza.modelComponent.network.IncrementalDataList

class ReadingCountList : IncrementalDataList<ReadingCount>() {
    var books: List<ReadingCount>? = null
    var lecture: List<ReadingCount>? = null
    override var data: List<ReadingCount>? = null

    fun isBookCountEmpty(): Boolean = books == null || books!!.isEmpty()

    val isLectureEmpty: Boolean
        get() = lecture == null || lecture!!.isEmpty()

    var lectureBooks: List<ReadingCount>? = null
    override var updated: List<ReadingCount>? = null

    fun isLectureBookCountEmpty(): Boolean = lectureBooks == null || lectureBooks!!.isEmpty()

    /**
     * Counts as empty only when the parent's check passes and lecture is null or empty; books and
     * lectureBooks play no part here.
     */
    override fun isContentEmpty(): Boolean {
        return super.isContentEmpty() && (lecture == null || lecture!!.isEmpty())
    }

    val isDataCountEmpty: Boolean
        get() = data == null || data!!.isEmpty()
}
