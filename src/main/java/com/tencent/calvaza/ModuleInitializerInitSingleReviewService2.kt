package com.tencent.calvaza

import com.tencent.calvaza.bookreviewlistservice.model.FriendsBookReviewList

/**
 * List id for the friends-review list of bookId, from FriendsBookReviewList.
 */
object ModuleInitializerInitSingleReviewService2 : (String) -> String {
    override fun invoke(bookId: String): String = FriendsBookReviewList.generateListInfoId(bookId)
}
