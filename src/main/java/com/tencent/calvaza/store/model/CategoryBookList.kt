/*
 * Parses a category's book page and saves it locally. Fastjson fills data from books. Callers set
 * category and oldSynckey before handleData. handleData drops the category's stored books when the
 * sync key changed and saves every StoreBookInfo. It then sets the category's book list and writes
 * one ListBookInfo row per entry under an id hashed from the category id.
 */
package com.tencent.calvaza.store.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.model.domain.ListBookInfo
import com.tencent.calvaza.modelComponent.networkDomain.GlobalListInfo
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.store.domain.StoreBookInfo
import com.tencent.calvaza.storeSearch.domain.SearchBookInfo
import com.tencent.calvaza.util.WRLog
import moai.io.Hashes

class CategoryBookList : GlobalListInfo<StoreBookInfo>() {
    var category: Category? = null
    @get:JSONField(name = "books")
    @set:JSONField(name = "books")
    override var data: List<StoreBookInfo>? = null
    var oldSynckey: Long = 0
    override var updated: List<StoreBookInfo>? = null

    companion object {
        private val TAG = CategoryBookList::class.java.simpleName

        fun generateListInfoId(categoryId: String): String {
            return IncrementalDataList.generateListInfoId(StoreBookInfo::class.java, CategoryBookList::class.java, categoryId)
        }

        /**
         * The id comes from the category id string through Hashes.BKDRHashPositiveInt, so the same
         * category id gives the same listId each time.
         */
        fun getListBookInfoId(categoryId: String): Int {
            return Hashes.BKDRHashPositiveInt(categoryId)
        }

        fun getListBookInfoId(category: Category): Int {
            return getListBookInfoId(category.categoryId)
        }
    }

    /**
     * Maps each StoreBookInfo to a SearchBookInfo in order; a null data gives an empty list.
     */
    fun coverToSearchBookInfo(): List<SearchBookInfo> {
        val list = data?.map { store ->
            val searchBookInfo = SearchBookInfo()
            searchBookInfo.convertFrom(store)
            searchBookInfo
        }
        hasMore = hasMore
        return list ?: ArrayList()
    }

    override fun handleData(db: SQLiteDatabase, books: List<StoreBookInfo>) {
        val category = this.category
        // Without a category nothing is saved, not even the books.
        if (category != null) {
            // For example, oldSynckey 0 and synckey 5 clears the category's books before writing,
            // while equal keys skip the clear.
            if (this.oldSynckey != synckey) {
                WRKotlinService.of(StoreService::class.java).clearCategoryBooks(category)
            }
            val arrayList = ArrayList<Book>()
            for (info in books) {
                val book = info.bookInfo
                val bookId = book.bookId
                // Books with a null or blank bookId stay out of the category's list, but they are
                // still saved and still get a ListBookInfo row.
                if (!(bookId == null || bookId.isBlank())) {
                    arrayList.add(book)
                }
                info.saveStoreBookInfo(db)
            }
            category.setBooks(arrayList)
            category.updateOrReplaceAll(db)
            val listId = getListBookInfoId(category)
            // This second pass runs after the category is written; each row carries the server's
            // searchIdx, riseCount and type.
            for (info2 in books) {
                val listBookInfo = ListBookInfo()
                listBookInfo.bookId = info2.bookInfo.bookId
                listBookInfo.storeBookId = info2.storeBookId
                listBookInfo.listId = listId
                listBookInfo.searchIdx = info2.searchIdx
                listBookInfo.riseCount = info2.riseCount
                WRLog.log(3, TAG, "CategoryBookList handleData:" + info2.bookInfo.title + "," + info2.bookInfo.bookId + "," + info2.searchIdx)
                listBookInfo.type = info2.type
                listBookInfo.updateOrReplace(db)
            }
        }
    }

    override fun handleUpdated(db: SQLiteDatabase, updated: List<StoreBookInfo>): Boolean {
        return false
    }
}
