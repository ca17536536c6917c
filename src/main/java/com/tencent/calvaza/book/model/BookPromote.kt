/*
 * Book subclass with promotion, subscription, rank and rating fields; subscribeSeq and
 * subscribeCount start at UNDEFINE (-1), so an unset value differs from a real zero.
 */
package com.tencent.calvaza.book.model

import com.tencent.calvaza.book.detail.model.RatingDetail
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Promote
import com.tencent.calvaza.store.model.RankList

class BookPromote : Book() {
    val UNDEFINE = -1
    var promote: Promote? = null
    var subscribeSeq = UNDEFINE
    var subscribeCount = UNDEFINE
    var myzy = 0
    var myzy_pay = 0
    var rankList: RankList? = null
    var ratingDetail: RatingDetail? = null
}
