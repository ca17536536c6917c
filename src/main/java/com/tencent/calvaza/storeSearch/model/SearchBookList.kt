/*
 * Search result page parsed from /store/search, together with the logic that stores its books
 * locally. handleData normalizes each result and saves its store record. It then links the book
 * into a ListBookInfo list whose id is a hash of a fixed name. The returned authors are saved
 * last. Subclasses can override getListBookInfoId to write into the other list.
 */
package com.tencent.calvaza.storeSearch.model

import com.tencent.calvaza.storesearchservice.domain.SuggestItemType
import com.tencent.calvaza.storesearchservice.domain.SearchFrom
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.ListBookInfo
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.networkDomain.GlobalListInfo
import com.tencent.calvaza.storeSearch.domain.AuthorIntro
import com.tencent.calvaza.storeSearch.domain.SearchBookInfo
import com.tencent.calvaza.storesearchservice.domain.ServerSuggest
import com.tencent.calvaza.storeSearch.fragment.SearchFragment
import com.tencent.calvaza.storeSearch.view.SuggestDetail

import moai.io.Hashes

open class SearchBookList : GlobalListInfo<SearchBookInfo>() {

    var authors: List<User> = ArrayList()
    var authorinfos: List<AuthorIntro> = ArrayList()
    var records: List<ServerSuggest> = ArrayList()
    var parts: List<String> = ArrayList()

    override var updated: List<SearchBookInfo>? = null
    override var data: List<SearchBookInfo>? = null

    /**
     * The default is the bookstore search list, since no SearchFrom is given.
     */
    protected open fun getListBookInfoId(): Int {
        return getListBookInfoId(null)
    }

    companion object {
        /**
         * Only SEARCH_FROM_FINISH_READING_PAGE selects the similar-search list; null and every
         * other source give the bookstore search list. Both ids are positive hashes of constant
         * strings, so they are the same on every call.
         */
        fun getListBookInfoId(from: SearchFrom?): Int {
            return Hashes.BKDRHashPositiveInt(if (SearchFrom.SEARCH_FROM_FINISH_READING_PAGE === from) "book_similar_search" else "bookstore_search")
        }
    }

    override fun handleData(db: SQLiteDatabase, data: List<SearchBookInfo>) {
        val listId = getListBookInfoId()
        data.forEach {
            val bookInfo: Book = it.bookInfo
            // An outer book without review that carries a wBookId is switched to that id with
            // status 5. Its id is then regenerated so the local key matches the new bookId.
            if (BookHelper.isOuterBookWithOutReview(bookInfo)
                    && !it.getwBookId().isNullOrEmpty()) {
                bookInfo.bookStatus = 5
                bookInfo.bookId = it.getwBookId()
                bookInfo.id = Book.generateId(bookInfo.bookId)
            }
            // Server types are remapped before saving: lecture to 1, chat story to 2, anything
            // else to 0. The store record and the list row both get the remapped value.
            it.type = when (it.type) {
                SuggestItemType.search_lecture.value -> 1
                SuggestItemType.search_chat_story.value -> 2
                else -> 0
            }
            it.saveStoreBookInfo(db)

            ListBookInfo().apply {
                this.bookId = bookInfo.bookId
                this.listId = listId
                this.storeBookId = it.storeBookId
                // Kept exactly as the server sent it; no renumbering happens here.
                this.searchIdx = it.searchIdx
                this.type = it.type
            }.updateOrReplace(db)
        }
        // Authors are saved after all books, even when data is empty.
        authors.forEach { it.updateOrReplaceAll(db) }
    }

    /**
     * Always false, so updated results get no separate handling.
     */
    override fun handleUpdated(db: SQLiteDatabase, updated: List<SearchBookInfo>): Boolean {
        return false
    }

    /**
     * Returns data itself rather than a copy. When data is null or not mutable, a fresh empty list
     * is returned, and anything added to it is not kept.
     */
    var books: MutableList<SearchBookInfo>
        get() {
            return data as? MutableList<SearchBookInfo> ?: ArrayList()
        }
        set(value) {
            data = value
        }
}
