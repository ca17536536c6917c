/*
 * Keeps a chapter's top-review list in step with its stored list-info record, keyed by bookId and
 * chapterUid. handleResponse sets isClearAll when the incoming synckey differs from the stored
 * one, then hands on to the inherited handling. handleSaveListInfo writes synckey, hasMore and
 * totalCount back, and clearAll deletes that chapter's top reviews. Each step is skipped unless
 * both bookId and chapterUid are set.
 */
package com.tencent.calvaza.bookreviewlistservice.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.serviceholder.ServiceHolder

class TopBookChapterReviewList: TopBookReviewList() {
    companion object {
        fun generateListInfoId(bookId: String, chapterUid: Int): String {
            // The key parts are TopBookReviewList's class, not this one, plus bookId and
            // chapterUid.
            return IncrementalDataList.generateListInfoId(ReviewItem::class.java, TopBookReviewList::class.java, bookId, chapterUid)
        }
    }

    var chapterUid: Int? = null


    override fun clearAll(db: SQLiteDatabase) {
        bookId?.let { bookId ->
            chapterUid?.let { chapterUid ->
                ServiceHolder.bookReviewListService().deleteAllBookChapterTopReview(bookId, chapterUid)
            }
        }
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        bookId?.run {
            chapterUid?.run {
                // The null checks happen in the enclosing run blocks, but the properties are read
                // again with !! because mutable properties cannot be smart-cast.
                with(WRKotlinService.of(ListInfoService::class.java).getListInfo(generateListInfoId(bookId!!, chapterUid!!))) {
                    synckey = this@TopBookChapterReviewList.synckey
                    hasMore = this@TopBookChapterReviewList.hasMore
                    totalCount = this@TopBookChapterReviewList.totalCount
                    updateOrReplace(db)
                }
            }
        }
    }

    override fun handleResponse (db: SQLiteDatabase): Boolean {
        bookId?.let { bookId ->
            chapterUid?.let { chapterUid ->
                if (synckey > 0){
                    val listInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(generateListInfoId(bookId, chapterUid))
                    isClearAll = synckey>0 && (listInfo.synckey!=synckey)
                }
            }
        }
        return super.handleResponse(db)
    }

    override fun getReviewListAttr(): Int {
        return 2097152
    }

}
