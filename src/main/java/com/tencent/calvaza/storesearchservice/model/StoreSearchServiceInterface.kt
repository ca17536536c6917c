/*
 * Declares the contract for book-store search. Each query method returns an RxJava Observable that
 * emits its result, so callers subscribe instead of waiting for a return value, while logSearch
 * and clearListBookInfo return nothing. The Cursor extensions are members of the interface, so
 * they can only be called where an implementation is in scope as the receiver.
 */
package com.tencent.calvaza.storesearchservice.model

import android.database.Cursor

import com.tencent.calvaza.storeSearch.domain.SearchBook
import com.tencent.calvaza.storeSearch.model.StoreSearchService.FilterType
import com.tencent.calvaza.storesearchservice.domain.SuggestList

import rx.Observable

interface StoreSearchServiceInterface {

     /**
      * Exposed as a property so callers can read the no-filter value without naming the FilterType
      * enum.
      */
     val none: FilterType

     fun logSearch(query: String, bookId: String, idx: Int)

     fun searchSuggest(keyword: String): Observable<SuggestList>

     /**
      * filterType defaults to FilterType.NONE.value and filter to an empty string, so unfiltered
      * searches can leave out both arguments.
      */
     fun loadSearchBooks(searchType: Int, keyword: String, author: String, authorVids: String, categoryId: String,
                         count: Int, isLoadMore: Boolean, maxIdx: Int, searchOuterBooks: Boolean, fromBookId: String,
                         scope: Int, storeType: Int, filterType: Int = FilterType.NONE.value, filter: String = ""): Observable<SearchBookList>

     /**
      * Shorter overload that takes a single text instead of separate keyword, author and category
      * fields, and has no filter arguments.
      */
     fun loadSearchBooks(searchType: Int, text: String, count: Int, isLoadMore: Boolean, maxIdx: Int,
                         searchOuterBooks: Boolean, scope: Int, storeType: Int): Observable<SearchBookList>

     fun loadSearchCategoryBooks(categoryId: String, isLoadMore: Boolean): Observable<SearchBookList>

     /**
      * Every parameter except text is nullable or defaulted, so a caller can pass only the text.
      */
     fun loadSearchBooksV3(text: String,
                           count: Int? = null,
                           maxIdx: Int? = null,
                           scope: Int? = null,
                           sid: String? = null,
                           rnVersion: Int? = null,
                           loadMoreV2: Boolean = false,
                           loadMoreAuthor: Boolean = false): Observable<SearchV3BookList>

     fun searchBookByTitle(titles: List<String>, bookId: String?): Observable<HashMap<String, SearchBook>>


     fun clearListBookInfo(listId: Int)

     /**
      * count defaults to 12 when the caller omits it.
      */
     fun getHotResearch(count:Int = 12): Observable<PromoBookList>

     fun similar(bookId: String?, count: Int, isLoadMore: Boolean): Observable<SimilarSearchBookList>


     fun Cursor.moveAndLoop(block: Cursor.() -> Unit)

     fun Cursor.moveToFirst(block: () -> Unit)

     fun Cursor.loopIndex(block: (index: Int) -> Unit)

     fun Cursor.loop(block: () -> Unit)


}
