/*
 * Maps a book id to the list-info id of its friends review list, through
 * FriendsBookReviewList.generateListInfoId.
 */
package com.tencent.calvaza

import com.tencent.calvaza.bookreviewlistservice.model.WonderfulBookChapterReviewList

object ModuleInitializerInitSingleReviewService4 : (String, Int) -> String {
    override fun invoke(bookId: String, chapterIdx: Int): String = WonderfulBookChapterReviewList.generateListInfoId(bookId, chapterIdx)
}
