/*
 * Saves search results: each SearchBookInfo is stored as store book info and linked into a list by
 * a ListBookInfo row, and any returned authors are saved as well. books is a view over data. The
 * list id comes from listBookInfoId, which subclasses override to file the same results under
 * another search source; the base class uses the store search identity.
 */
package com.tencent.calvaza.storesearchservice.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.book.isOuterBookWithOutReview
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.ListBookInfo
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.network.GlobalListInfo
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.storeservice.model.StoreServiceInterface
import com.tencent.calvaza.storesearchservice.domain.AuthorIntro
import com.tencent.calvaza.storesearchservice.domain.SearchBookInfo
import com.tencent.calvaza.storesearchservice.domain.SearchFrom
import com.tencent.calvaza.storesearchservice.domain.SuggestItemType
import moai.io.Hashes

/**
 * 搜索结果书单
 */

open class SearchBookList : GlobalListInfo<SearchBookInfo>() {
    protected open val listBookInfoId: Int
        get() = getListBookInfoId(null)
    override var data: List<SearchBookInfo>? = null
    /**
     * When data is null, reading gives a new empty list, so adding to it does not change data;
     * only the setter does.
     */
    var books: List<SearchBookInfo>
        get() = data ?: arrayListOf()
        set(books) {
            data = books
        }
    var authors: List<User> = arrayListOf()
    var authorinfos: List<AuthorIntro> = arrayListOf()
    var parts: List<String> = arrayListOf()
    override var updated: List<SearchBookInfo>? = null

    override fun handleData(db: SQLiteDatabase, data: List<SearchBookInfo>) {
        val listBookId = listBookInfoId
        for (searchBookInfo in data) {
            val book = searchBookInfo.bookInfo
            // An outer book without review that has a wBookId is switched to outer status and
            // re-keyed by wBookId before saving, so the store row and the list row both use the
            // new id.
            if (isOuterBookWithOutReview(book) &&
                    !searchBookInfo.wBookId.isNullOrEmpty()) {
                book.bookStatus = ServiceHolder.bookHelper.BOOK_STATUS_OUTER_BOOK
                book.bookId = searchBookInfo.wBookId
                book.id = Book.generateId(book.bookId)
            }

            // 0: book, 1: lecture, 2: chat story
            searchBookInfo.type = when (searchBookInfo.type) {
                SuggestItemType.search_lecture.value -> 1
                SuggestItemType.search_chat_story.value -> 2
                else -> 0
            }

            searchBookInfo.saveStoreBookInfo(db) { bookId ->
                (ServiceHolder.storeService() as StoreServiceInterface).getBookLectureExtraByStoreBookId(bookId)
            }

            val listBookInfo = ListBookInfo()
            listBookInfo.bookId = book.bookId
            listBookInfo.listId = listBookId
            listBookInfo.storeBookId = searchBookInfo.storeBookId
            listBookInfo.searchIdx = searchBookInfo.searchIdx
            listBookInfo.type = searchBookInfo.type
            listBookInfo.updateOrReplace(db)
        }

        // Authors are saved whether or not any books were returned.
        for (user in authors) {
            user.updateOrReplaceAll(db)
        }
    }

    companion object {

        /**
         * A null source falls back to the store; only the finish-reading page gets its own
         * identity, and every other source shares one list id.
         */
        fun getListBookInfoId(from: SearchFrom?): Int {
            val searchFrom = from ?: SearchFrom.SEARCH_FROM_STORE
            val identify = when (searchFrom) {
                SearchFrom.SEARCH_FROM_FINISH_READING_PAGE -> "book_similar_search"
                else -> "bookstore_search"
            }
            return Hashes.BKDRHashPositiveInt(identify)
        }
    }
}
