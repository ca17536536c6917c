/*
 * Book subtype for suggestion results that may also carry a lecture and a nested Book. cloneFrom
 * first copies the parent's fields, then copies reason, marketType and rating detail only when the
 * source is also a SuggestBook. It then deep-copies book and lectureInfo into this object's own
 * instances. The authorVid accessors map that property to the JSON key "authorVid".
 */
package com.tencent.calvaza.storeSearch.domain

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.calvaza.model.customize.LectureInfo
import com.tencent.calvaza.model.domain.Book
import moai.storage.Domain

/**
 * A suggest book may be a book, or a lecture
 */
open class SuggestBook : Book() {

    var lectureInfo: LectureInfo? = null
    var reason: String? = null
    var marketType: Int = 0
    var book: Book? = null
    var searchCount = 0
    var newRatingDetail: com.tencent.calvaza.model.customize.RatingDetail? = null

    override fun <T : Domain?> cloneFrom(from: T) {
        super.cloneFrom(from)

        if (from is SuggestBook) {
            this.reason = from.reason
            this.marketType = from.marketType
            // A null rating detail on the source keeps the current value.
            from.newRatingDetail?.let { newRatingDetail = it }

            // Created even when the source's value is null, so after cloning from a SuggestBook
            // both book and lectureInfo are non-null.
            if (this.lectureInfo == null) {
                this.lectureInfo = LectureInfo()
            }

            if (this.book == null) {
                this.book = Book()
            }

            val book = from.book
            if (null != book) {
                this.book?.cloneFrom(book)
            }

            val lectureInfo = from.lectureInfo
            if (null != lectureInfo) {
                this.lectureInfo?.covertFrom(lectureInfo)
            }
        }
    }

    @JSONField(name = "authorVid")
    override fun getAuthorvid(): Int {
        return super.getAuthorvid()
    }

    @JSONField(name = "authorVid")
    override fun setAuthorvid(authorVid: Int) {
        super.setAuthorvid(authorVid)
    }

}
