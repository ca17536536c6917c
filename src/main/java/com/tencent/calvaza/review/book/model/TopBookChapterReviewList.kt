/*
 * Narrows the top-review list of a book to one chapter. Clearing, checking and saving list state
 * all happen only when both bookId and chapterUid are set, and they use a list-info id built from
 * both. The sort-factor handling is inherited from TopBookReviewList. handleResponse compares the
 * incoming synckey with the stored list info before the inherited response handling runs, and
 * handleSaveListInfo later writes synckey, hasMore and totalCount back to that same record.
 */
package com.tencent.calvaza.review.book.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.domain.ReviewItem

class TopBookChapterReviewList : TopBookReviewList() {
    /**
     * Nullable like bookId; while either is null, clearAll and handleSaveListInfo do nothing and
     * handleResponse skips its synckey check.
     */
    var chapterUid: Int? = null

    override fun clearAll(db: SQLiteDatabase) {
        // Copied into a local val so the nested lambda holds a stable non-null String, because the
        // property is a mutable var and cannot be smart-cast.
        val bookId = bookId
        bookId?.let {
            chapterUid?.let {
                val chapterUid = it
                WRKotlinService.of(BookReviewListService::class.java).deleteAllBookChapterTopReview(bookId, chapterUid)
            }
        }
    }

    override fun handleResponse(db: SQLiteDatabase): Boolean {
        bookId?.let { bookId ->
            chapterUid?.let { chapterUid ->
                // 相同同步 key, 数据没有变化
                if (synckey > 0) {
                    // Example: a stored synckey of 5 with a response synckey of 7 sets isClearAll
                    // to true, equal keys set it false, and a synckey of 0 leaves isClearAll as it
                    // was.
                    val listInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(generateListInfoId(bookId, chapterUid))
                    // 有同步 key 时, 使用同步锁的相同来判断清理数据
                    isClearAll = synckey > 0 && listInfo.synckey != synckey
                }
            }
        }

        return super.handleResponse(db)
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        bookId?.let {
            chapterUid?.let { chapterUid ->
                WRKotlinService.of(ListInfoService::class.java)
                        .getListInfo(generateListInfoId(it, chapterUid))
                        .apply {
                            this.synckey = this@TopBookChapterReviewList.synckey
                            this.hasMore = this@TopBookChapterReviewList.hasMore
                            this.totalCount = this@TopBookChapterReviewList.totalCount
                        }.updateOrReplace(db)
            }
        }
    }

    override fun getReviewListAttr(): Int {
        // Overrides the value 16 returned by TopBookReviewList.
        return 2097152
    }

    companion object {
        fun generateListInfoId(bookId: String, chapterUid: Int): String {
            // The class argument is TopBookReviewList, not this class; chapterUid is the only
            // argument added compared with the book-level id.
            return IncrementalDataList.generateListInfoId(ReviewItem::class.java, TopBookReviewList::class.java, bookId, chapterUid)
        }
    }
}
