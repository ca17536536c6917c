/*
 * Holds one screen of search data for an adapter: result books, authors, a more-pages flag, the
 * keyword and suggestions. The companion builds it either from a result list or from a suggestion
 * list. Each builder fills only its own fields and leaves the rest at empty defaults. Later pages
 * are added with appendBooks onto the same books list.
 */
package com.tencent.calvaza.storeSearch.adapter

import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.storesearchservice.domain.AuthorIntro
import com.tencent.calvaza.storesearchservice.domain.SearchBookInfo
import com.tencent.calvaza.storesearchservice.domain.SuggestItemType
import com.tencent.calvaza.storesearchservice.domain.SuggestList
import com.tencent.calvaza.storesearchservice.model.SearchBookList
import com.tencent.calvaza.storeSearch.view.SuggestDetail

open class SearchBookListForAdapter {
    var isHasMore: Boolean = false

    var authors: List<User> = arrayListOf()
    var authorinfos: List<AuthorIntro> = arrayListOf()
    /**
     * One list that is cleared and refilled in place, so any holder of this list sees the updates:
     * assigning books refills it as setBooks does.
     */
    var books: MutableList<SearchBookInfo> = arrayListOf()
        set(value) {
            setBooks(value)
        }
    /**
     * Without this name the function would clash on the JVM with the books property setter, which
     * compiles to the same setBooks(List) signature.
     */
    @JvmName("refillBooks")
    fun setBooks(books: List<SearchBookInfo>) {
        this.books.clear()
        this.books.addAll(books)
    }
    /**
     * Adds after the books already held, without clearing them first, unlike setBooks.
     */
    fun appendBooks(books: List<SearchBookInfo>) {
        this.books.addAll(books)
    }

    var parts: List<String>? = null
    var keyword = ""
    var suggestWords: List<String> = arrayListOf()
    /** The suggestion cards (book, author, category ...) shown above the results, in rows. */
    var suggestDetails: List<SuggestDetail> = arrayListOf()

    var currentSearchType: SuggestItemType? = null

    companion object {
        fun convertFrom(searchBookList: SearchBookList, keyword: String, currentType: SuggestItemType? = null): SearchBookListForAdapter {
            val adapter = SearchBookListForAdapter()
            adapter.keyword = keyword
            adapter.authors = searchBookList.authors
            adapter.authorinfos = searchBookList.authorinfos
            adapter.isHasMore = searchBookList.hasMore
            // Copies the entries into this object's own books list rather than sharing the source
            // list.
            adapter.setBooks(searchBookList.books)
            adapter.parts = searchBookList.parts

            // A null type leaves currentSearchType at its default of null.
            if (currentType != null) {
                adapter.currentSearchType = currentType
            }

            return adapter
        }

        fun convertFromSuggestWords(suggestList: SuggestList):SearchBookListForAdapter {
            val adapter = SearchBookListForAdapter()
            adapter.parts = suggestList.parts
            // Only parts and suggestWords are filled here, so books stays empty and isHasMore
            // stays false.
            adapter.suggestWords = suggestList.suggest.toList()
            return adapter
        }
    }
}
