package com.tencent.weread.book.model

import com.tencent.weread.book.detail.model.RatingDetail
import com.tencent.weread.model.domain.Book
import com.tencent.weread.model.domain.Promote
import com.tencent.weread.store.model.RankList

class BookPromote : Book() {
    /**
     * -1 marks subscribeSeq and subscribeCount as not set, apart from a real zero.
     */
    val UNDEFINE = -1
    var promote: Promote? = null
    var subscribeSeq = UNDEFINE
    var subscribeCount = UNDEFINE
    var myzy = 0
    var myzy_pay = 0
    var rankList: RankList? = null
    var ratingDetail: RatingDetail? = null
}
