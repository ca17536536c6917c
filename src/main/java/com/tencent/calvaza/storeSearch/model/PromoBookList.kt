/*
 * Holds a promoted book list from /promo/list and writes it to the local database. handleData
 * turns each book into a StoreBookInfo row plus a ListBookInfo row. The ListBookInfo row links the
 * book to a list id derived from recommendBannerType. clearAll empties that same list through
 * StoreSearchService. For the hot-search type, the list exposed as data comes from items instead
 * of the JSON "books" field.
 */
package com.tencent.calvaza.storeSearch.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.ListBookInfo
import com.tencent.calvaza.modelComponent.networkDomain.BookList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.store.domain.StoreBookInfo
import com.tencent.calvaza.store.model.RecommendBannerHomeInfoList
import com.tencent.calvaza.model.customize.SuggestBook
import com.tencent.calvaza.util.WRLog

/**
 * 为您猜荐书单
 */
class PromoBookList : BookList<SuggestBook>() {

    /**
     * Read through data only when type is PROMOTE_TYPE_HOT_SEARCH.
     */
    var items: List<SuggestBook> = ArrayList()
    /**
     * A value above zero makes handleData number rows on from here across pages. Zero or -1 means
     * each row is numbered by its position in this batch.
     */
    var searchIdx = -1
    var session: Long = -1
    var batch = -1
    var recommendBannerType = 0
    var type: Int = 0

    /**
     * For PROMOTE_TYPE_HOT_SEARCH the getter returns a copy of items and ignores the stored field,
     * so books parsed from JSON are hidden for that type.
     */
    @get:JSONField(name = "books") @set:JSONField(name = "books")
    override var data: List<SuggestBook>? = null
        get() = if (type == PROMOTE_TYPE_HOT_SEARCH) items.toList() else field
    override var updated: List<SuggestBook>? = null

    /**
     * Recomputed on every read, so changing recommendBannerType moves both clearAll and handleData
     * to another list.
     */
    private val listId: Int
        get() = RecommendBannerHomeInfoList.getListBookInfoId(recommendBannerType)

    override fun clearAll(db: SQLiteDatabase) {
        WRKotlinService.of<StoreSearchService>()
                .clearListBookInfo(listId)
    }

    override fun handleData(db: SQLiteDatabase, data: List<SuggestBook>) {
        data.forEachIndexed { i, isBookInfo ->

            StoreBookInfo().apply {
                setBookInfo(isBookInfo)
                lectureInfo = isBookInfo.lectureInfo
                // A book with lecture info is stored with type 1, and that type is copied into the
                // ListBookInfo row below.
                if (lectureInfo != null) {
                    type = 1
                }
            }.let {
                it.saveStoreBookInfo(db)
                // A missing reason is only logged; the book is still saved and listed.
                if (isBookInfo.reason.isNullOrEmpty()) {
                    WRLog.log(4, TAG, "guess you like without reason " + isBookInfo.bookId)
                }

                ListBookInfo().apply {
                    bookId = it.bookInfo.bookId
                    storeBookId = it.storeBookId
                    listId = this@PromoBookList.listId
                    val currentIdx = this@PromoBookList.searchIdx
                    // Example: with searchIdx 10 on entry, the first row gets 10 and the property
                    // becomes 11, then the next row gets 11. With searchIdx 0 or -1, rows get 1,
                    // 2, 3 from the loop position and the property is left unchanged.
                    if (currentIdx > 0) {
                        //存在多页的情况，就需要把之前加载到的数量加上
                        this@PromoBookList.searchIdx = currentIdx + 1
                        searchIdx = currentIdx
                    } else {
                        searchIdx = i + 1
                    }
                    type = it.type
                }.updateOrReplace(db)
            }
        }

    }

    companion object {
        const val PROMOTE_TYPE_ZYDY = 1
        /**
         * 搜索页为您推荐
         */
        const val PROMOTE_TYPE_GUESS_LIKE = 2
        /**
         * 搜索页热词
         */
        const val PROMOTE_TYPE_HOT_SEARCH = 3

        private val TAG = PromoBookList::class.java.simpleName
    }
}
