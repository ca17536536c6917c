/*
 * Incremental list of reading counts that keeps separate book, lecture and lecture-book count
 * lists beside the inherited data and updated lists. Nothing is written to the database:
 * handleSaveListInfo is empty and handleUpdated returns false.
 */
package com.tencent.calvaza.review.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.readingstatservice.domain.ReadingCount

class ReadingCountList : IncrementalDataList<ReadingCount>() {
    var books: List<ReadingCount>? = null
    var lecture: List<ReadingCount>? = null
    var lectureBooks: List<ReadingCount>? = null
    override var updated: List<ReadingCount>? = null
    override var data: List<ReadingCount>? = null

    /**
     * Each empty check here treats null and an empty list the same.
     */
    fun isBookCountEmpty(): Boolean {
        return books == null || books!!.isEmpty() == true
    }

    fun isLectureEmpty(): Boolean {
        return lecture == null || lecture!!.isEmpty() == true
    }

    val isDataCountEmpty: Boolean
        get() = data == null || data!!.isEmpty() == true

    val isLectureBookCountEmpty: Boolean
        get() = lectureBooks == null || lectureBooks!!.isEmpty() == true

    /**
     * A non-empty lecture list alone is enough to make the content non-empty.
     */
    override fun isContentEmpty(): Boolean {
        // 除父类的判断外，还需要听书的计数为空
        return super.isContentEmpty() && isLectureEmpty()
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
    }

    override fun handleUpdated(db: SQLiteDatabase, updated: List<ReadingCount>): Boolean {
        return false
    }
}
