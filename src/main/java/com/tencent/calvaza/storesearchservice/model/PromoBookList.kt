/*
 * Saves a promoted book list from the network into the local database. handleData turns each
 * SuggestBook into a saved StoreBookInfo, then writes a ListBookInfo row under a list id hashed
 * from recommendBannerType. clearAll clears by that same id, so both reach the same rows only
 * while recommendBannerType stays unchanged between calls. For the hot-search type, reading the
 * "books" data returns the items list instead of the stored field.
 */
package com.tencent.calvaza.storesearchservice.model

import android.util.Log
import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.customize.StoreBookInfo
import com.tencent.calvaza.model.customize.SuggestBook
import com.tencent.calvaza.model.domain.ListBookInfo
import com.tencent.calvaza.modelComponent.network.BookList
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.storeservice.model.StoreServiceInterface
import com.tencent.calvaza.util.WRLog
import moai.io.Hashes

class PromoBookList : BookList<SuggestBook>() {

    @get:JSONField(name = "books")
    @set:JSONField(name = "books")
    override var data: List<SuggestBook>? = null
        get() = if (type == PROMOTE_TYPE_HOT_SEARCH) items.toMutableList() else field
        set(value) { field = value }

    var items: List<SuggestBook> = arrayListOf()
    var recommendBannerType: Int = 0
    var type: Int = 0
    /**
     * At -1 or 0 the row index comes from the book's position; when positive it is the starting
     * index and handleData advances it once per book.
     */
    var searchIdx: Int = -1
    override var updated: List<SuggestBook>? = null

    var session: Long = -1
    var batch: Int = -1

    private fun getListId() = getListBookInfoId(recommendBannerType)

    override fun clearAll(db: SQLiteDatabase) {
        (ServiceHolder.storeSearchService() as StoreSearchServiceInterface).clearListBookInfo(getListId())
    }

    override fun handleData(db: SQLiteDatabase, data: List<SuggestBook>) {
        data.forEachIndexed { index, suggestBook ->
            val storeBookInfo = StoreBookInfo()
            storeBookInfo.setBookInfo(suggestBook)
            storeBookInfo.lectureInfo = suggestBook.lectureInfo
            if (storeBookInfo.lectureInfo != null) {
                // lecture entry
                storeBookInfo.type = 1
            }
            storeBookInfo.saveStoreBookInfo(db) { bookId ->
                (ServiceHolder.storeService() as StoreServiceInterface).getBookLectureExtraByStoreBookId(bookId)
            }
            if (suggestBook.reason.isNullOrEmpty()) {
                WRLog.log(Log.INFO, TAG, "guess you like without reason " + suggestBook.bookId)
            }
            val listBookInfo = ListBookInfo()
            listBookInfo.bookId = storeBookInfo.bookInfo.bookId
            listBookInfo.storeBookId = storeBookInfo.storeBookId
            listBookInfo.listId = getListId()
            // With searchIdx 5 and three books, the rows get 5, 6 and 7 and searchIdx is left at
            // 8, so a later call keeps counting; otherwise three books get 1, 2 and 3.
            if (searchIdx > 0) {
                listBookInfo.searchIdx = searchIdx++
            } else {
                listBookInfo.searchIdx = index + 1
            }
            listBookInfo.type = storeBookInfo.type
            listBookInfo.hints = suggestBook.hints ?: ""
            listBookInfo.updateOrReplace(db)
        }
    }

    companion object {
        private const val TAG = "PromoBookList"
        const val PROMOTE_TYPE_ZYDY = 1
        const val PROMOTE_TYPE_GUESS_LIKE = 2
        const val PROMOTE_TYPE_HOT_SEARCH = 3

        /**
         * The id is the positive BKDR hash of the banner type's decimal text, so the same banner
         * type always maps to the same list.
         */
        fun getListBookInfoId(bannerType: Int) = Hashes.BKDRHashPositiveInt(bannerType.toString())
    }

}
