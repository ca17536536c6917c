/*
 * Holds one page of books in a category, parsed from the JSON "books" field, and persists it into
 * the local database through handleData. Persisting starts by clearing the category's stored books
 * when the sync key has changed since the last page. It then saves each entry's extra data,
 * replaces the category's book list, and finally writes one ListBookInfo row per entry. The rows
 * are keyed by a listId hashed from the category id and ordered by the server's searchIdx. For
 * comparing sync keys, the caller must set oldSynckey before handleData runs.
 */
package com.tencent.calvaza.store.service

import android.util.Log

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.customize.StoreBookInfo
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.model.domain.ListBookInfo
import com.tencent.calvaza.modelComponent.network.GlobalListInfo
import com.tencent.calvaza.modelComponent.network.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.storesearchservice.domain.SearchBookInfo
import com.tencent.calvaza.util.WRLog

import moai.io.Hashes

/**
 * 用于分类列表的分页结构
 */
class CategoryBookList : GlobalListInfo<StoreBookInfo>() {
    @get:JSONField(name = "books") @set:JSONField(name = "books") override var data: List<StoreBookInfo>? = null
    override var updated: List<StoreBookInfo>? = null
    /**
     * Holds the sync key of the previously stored page. It is set by the caller through
     * setOldSynckey or directly as a JVM field.
     */
    @JvmField var oldSynckey: Long = 0L
    var category: Category? = null

    override fun handleData(db: SQLiteDatabase, books: List<StoreBookInfo>) {
        // Without an attached category, nothing in the page is saved.
        val category = this.category ?: return
        // Equal keys keep the existing rows, which are then updated in place by updateOrReplace.
        // Different keys first drop every stored book of this category.
        if (oldSynckey != synckey) {
            //synckey 变化时清理数据库中该分类已有的书籍
            WRKotlinService.of(StoreService::class.java).clearCategoryBooks(category)
        }
        val bookList = mutableListOf<Book>()
        books.forEach { storeBookInfo ->
            val bookInfo = storeBookInfo.bookInfo
            // Entries whose book id is null or blank are left out of category.books. They still
            // get their extra data saved and a ListBookInfo row below.
            if (!bookInfo.bookId.isNullOrBlank()) {
                bookList.add(bookInfo)
            }
            //保存BookLectureExtra
            storeBookInfo.saveStoreBookInfo(db) {
                WRKotlinService.of(StoreService::class.java).getBookLectureExtraByStoreBookId(it)
            }
        }
        category.books = bookList
        category.updateOrReplaceAll(db)
        // Hashes the category id to a positive int, so the same category always maps to the same
        // listId.
        val listId = getListBookInfoId(category)
        // The index is unused. Row order comes from each entry's searchIdx.
        books.forEachIndexed { _, storeBookInfo ->
            ListBookInfo().apply {
                this.bookId = storeBookInfo.bookInfo.bookId
                this.storeBookId = storeBookInfo.storeBookId
                this.listId = listId
                this.searchIdx = storeBookInfo.searchIdx
                riseCount = storeBookInfo.riseCount
                WRLog.log(Log.DEBUG, TAG, "CategoryBookList handleData:${storeBookInfo.bookInfo.title},${storeBookInfo.bookInfo.bookId},${storeBookInfo.searchIdx}")
                this.type = storeBookInfo.type
                this.updateOrReplace(db)
            }
        }
    }

    fun setOldSynckey(synckey: Long) {
        this.oldSynckey = synckey
    }

    fun getOldSynckey(): Long {
        return this.oldSynckey
    }

    /**
     * Converts every entry of data into a SearchBookInfo and returns them in order. A null data
     * field gives an empty list.
     */
    fun coverToSearchBookInfo(): List<SearchBookInfo> {
        val tmpList = mutableListOf<SearchBookInfo>()
        data?.let {
            for (item in it) {
                val searchBookInfo = SearchBookInfo().apply {
                    convertFrom(item)
                }
                tmpList.add(searchBookInfo)
            }
            hasMore = this.hasMore
        }
        return tmpList
    }

    companion object {
        private const val TAG = "CategoryBookList"

        /**
         * Builds the incremental list id from the item class, this class and the category id.
         */
        fun generateListInfoId(categoryId: String): String {
            return IncrementalDataList.generateListInfoId(StoreBookInfo::class.java, CategoryBookList::class.java, categoryId)
        }

        fun getListBookInfoId(category: Category): Int {
            return Companion.getListBookInfoId(category.categoryId)
        }

        fun getListBookInfoId(categoryId: String): Int {
            return Hashes.BKDRHashPositiveInt(categoryId)
        }
    }
}
