/*
 * Maps a book id to the list-info id of its wonderful review list, through
 * WonderfulBookReviewList.generateListInfoId.
 */
package com.tencent.calvaza

import com.tencent.calvaza.bookreviewlistservice.model.FriendsBookReviewList
import com.tencent.calvaza.model.domain.Review

object ModuleInitializerInitSingleReviewService3 : (Review) -> Long {
    override fun invoke(review: Review): Long = FriendsBookReviewList.calculateSortFactor(review)
}
