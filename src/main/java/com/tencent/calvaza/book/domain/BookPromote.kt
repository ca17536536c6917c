/*
 * Book subtype adding promotion, author segment, subscription, rating and ranking fields;
 * subscription counts start at UNDEFINE, which is -1.
 */
package com.tencent.calvaza.book.domain

import com.tencent.calvaza.model.customize.RankList
import com.tencent.calvaza.model.customize.RatingDetail
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Promote

class BookPromote : Book() {
    /**
     * 运营推广实体
     */
    var promote: Promote? = null

    /**
     * 作者分段
     */
    var authorSeg: String? = null

    /**
     * 订阅相关字段
     */
    val UNDEFINE = -1
    /**
     * These nullable fields start null, which stays distinct from false or zero.
     */
    var showPdf2Epub: Boolean? = null
    var subscribeCount = UNDEFINE
    var subscribeSeq = UNDEFINE
    var markedStatus: Int? = null

    var myzy = 0
    var myzy_pay = 0
    /**
     * The ratingDetail getter returns this same object.
     */
    var newRatingDetail: RatingDetail? = null

    /**
     * The rating detail under the name BookExtra stores it by.
     */
    val ratingDetail: RatingDetail?
        get() = newRatingDetail

    /**
     * 排名信息
     */
    var rankList: RankList? = null

    var hideReview: Int = 0
}
