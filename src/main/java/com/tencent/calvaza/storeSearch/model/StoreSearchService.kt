/*
 * Wraps a delegated store-search backend and adds paging state, local storage and logging on top
 * of it. Search and similar-book loads set the shared AccountSettingManager flag
 * storeSearchBooksHasMore to false at the start of a first page. After each load they copy the
 * response's hasMore into that flag, so callers read it to decide whether to load more. A first
 * page starts at index 0. For later pages, similar-book loads read MAX(searchIdx) from
 * ListBookInfo, while loadSearchBooks takes maxIdx from the caller. Hot searches and search
 * reports turn errors into an empty stream.
 */
package com.tencent.calvaza.storeSearch.model

import com.tencent.calvaza.storesearchservice.domain.SearchFrom
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.appservice.model.AppService
import com.tencent.calvaza.appservice.domain.CGILogItem
import com.tencent.calvaza.storesearchservice.model.SimilarSearchBookList
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.store.model.StoreService
import com.tencent.calvaza.storeSearch.fragment.SearchFragment
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import rx.Observable

class StoreSearchService(impl: BaseStoreSearchService) : CalvaZaKotlinService(), BaseStoreSearchService by impl {

    val none: FilterType = FilterType.NONE

    /**
     * Only the ordinal reaches the request, so OFF sends 0 and ON sends 1; reordering the
     * constants changes what the server receives.
     */
    enum class SearchOuterBook {
        OFF,
        ON
    }

    /**
     * The Int value, not the name, is what loadSearchBooks passes as filterType, and NONE's 0 is
     * its default.
     */
    enum class FilterType(var value: Int) {
        NONE(0),
        CategoryId(1),
        Publisher(2)
    }

    /**
     * One is built per logSearch call, and msg carries the query, the picked book id and its
     * position.
     */
    private class SearchItem(query: String, bookId: String, idx: Int) : CGILogItem(1, "MarketEvent_Query") {
        val msg: Message = Message(query, bookId, idx)

        class Message(val query: String, val bookId: String, val idx: Int)
    }

    /**
     * Removes every ListBookInfo row for the list id mapped from from; if execSQL throws,
     * endTransaction in finally runs without the success mark, so the delete is rolled back.
     */
    private fun clearAllSearchBooks(from: SearchFrom) {
        val writableDatabase = this.writableDatabase
        writableDatabase.beginTransactionNonExclusive()
        try {
            WRLog.log(3, TAG, "clearAllSearchBooks")
            writableDatabase.execSQL(sqlClearListBookInfo, arrayOf(SearchBookList.getListBookInfoId(from)))
            writableDatabase.setTransactionSuccessful()
        } finally {
            writableDatabase.endTransaction()
        }
    }

    private fun getSearchBooksMaxIdx(from: SearchFrom): Int {
        // The list id is bound as a string argument to the MAX(searchIdx) query.
        return getValueFromDB(sqlGetListBookMaxIdx, SearchBookList.getListBookInfoId(from).toString())
    }

    /**
     * Runs outside any transaction, unlike clearAllSearchBooks.
     */
    fun clearListBookInfo(listId: Int) {
        writableDatabase.execSQL(sqlDeleteListBookInfoByListId, arrayOf(listId))
    }

    fun getHotResearch(count: Int = 12): Observable<PromoBookList> {
        return getPromoList("hotsearch_new", count)
            .doOnNext { promoBookList ->
                if (promoBookList.type == 3) {
                    for (item in promoBookList.items) {
                        item.cloneFrom(item.book)
                    }
                }
            }
            .onErrorResumeNext(Observable.empty())
    }

    fun loadSearchBooks(
        searchType: Int, text: String, count: Int, isLoadMore: Boolean, maxIdx: Int,
        searchOuterBooks: Boolean, scope: Int, storeType: Int
    ): Observable<SearchBookList> {
        // Passes empty author, authorVids, categoryId and fromBookId, and leaves the filter at its
        // NONE default.
        return loadSearchBooks(searchType, text, "", "", "", count, isLoadMore, maxIdx, searchOuterBooks, "", scope, storeType)
    }

    fun loadSearchCategoryBooks(categoryId: String, isLoadMore: Boolean): Observable<SearchBookList> {
        val storeService = WRKotlinService.of(StoreService::class.java)
        return storeService.loadSubCategory(categoryId)
            .flatMap { pair ->
                val category = pair.first
                // A first page syncs the category's books and later pages load more; both ask for
                // 20, and the pair's second value is ignored.
                if (!isLoadMore) {
                    storeService.syncSearchCategoryBooks(category, 20)
                } else {
                    storeService.loadSearchCategoryBooks(category, 20)
                }
            }
    }

    fun logSearch(query: String, bookId: String, idx: Int) {
        // Fire-and-forget: errors become an empty stream and the subscription has no handlers.
        WRKotlinService.of(AppService::class.java).callReport(SearchItem(query, bookId, idx))
            .onErrorResumeNext { Observable.empty() }
            .subscribe()
    }

    fun searchSuggest(keyword: String): Observable<SuggestList> {
        // Whitespace-only keywords return an empty SuggestList without a request.
        if (keyword.isBlank()) {
            return Observable.just(SuggestList())
        }
        return Suggest(keyword, 20)
            .doOnNext { suggestList ->
                for (record in suggestList.records) {
                    // Null or empty words are skipped; the LinkedHashSet drops repeated words and
                    // keeps first-seen order.
                    if (!record.word.isNullOrEmpty()) {
                        suggestList.suggest.add(record.word!!)
                    }
                }
            }
    }

    fun similar(bookId: String?, count: Int, isLoadMore: Boolean): Observable<SimilarSearchBookList> {
        return Observable.just(isLoadMore)
            .map { loadMore ->
                if (!loadMore) {
                    AccountSettingManager.Companion.getInstance().storeSearchBooksHasMore = false
                    0
                } else {
                    // Load-more continues after the highest searchIdx already stored for the
                    // finish-reading-page list.
                    getSearchBooksMaxIdx(SearchFrom.SEARCH_FROM_FINISH_READING_PAGE)
                }
            }
            .flatMap { currentMaxIdx -> similar(bookId!!, currentMaxIdx, count) }
            .map { similarSearchBookList ->
                if (!isLoadMore) {
                    // Old rows are cleared only after a response arrives, so a failed first-page
                    // request leaves the stored list intact.
                    clearAllSearchBooks(SearchFrom.SEARCH_FROM_FINISH_READING_PAGE)
                }
                AccountSettingManager.Companion.getInstance().storeSearchBooksHasMore = similarSearchBookList.hasMore
                similarSearchBookList.handleResponse(sqliteHelper.writableDatabase)
                similarSearchBookList
            }
    }

    /**
     * A first page asks for INIT_ITEM_COUNT from index 0; for example a first call yields count 7
     * at idx 0, then load-more with maxIdx 7 and count 20 asks for 20 from 7.
     */
    fun loadSearchBooks(
        searchType: Int, keyword: String, author: String, authorVids: String, categoryId: String,
        count: Int, isLoadMore: Boolean, maxIdx: Int, searchOuterBooks: Boolean, fromBookId: String,
        scope: Int, storeType: Int, filterType: Int = FilterType.NONE.value, filter: String = ""
    ): Observable<SearchBookList> {
        // Counted when the Observable is built, even if it is never subscribed.
        OsslogCollect.logBookSearch("BookSearch_Total_Count")
        // fromCallable delays the flag reset until subscription.
        return Observable.fromCallable {
            if (!isLoadMore) {
                AccountSettingManager.Companion.getInstance().storeSearchBooksHasMore = false
                0
            } else {
                maxIdx
            }
        }
            .flatMap { currentMaxIdx ->
                // the "outer" query flag is the ordinal of SearchOuterBook
                val outer = if (searchOuterBooks) SearchOuterBook.ON.ordinal else SearchOuterBook.OFF.ordinal
                Search(
                    keyword, author, authorVids, categoryId,
                    if (isLoadMore) count else INIT_ITEM_COUNT,
                    currentMaxIdx, searchType, SEARCH_API_VERSION, outer,
                    fromBookId, scope, storeType, filterType, filter
                )
            }
            .map { searchBookList ->
                AccountSettingManager.Companion.getInstance().storeSearchBooksHasMore = searchBookList.hasMore
                searchBookList
            }
    }

    companion object {
        const val INIT_ITEM_COUNT = 7
        const val LOAD_ITEM_COUNT = 20
        private const val SEARCH_API_VERSION = 2
        private const val sqlClearListBookInfo = "DELETE FROM ListBookInfo WHERE ListBookInfo.listId=?"
        private const val sqlDeleteListBookInfoByListId = "DELETE FROM ListBookInfo WHERE ListBookInfo.listId =? "
        private const val sqlGetListBookMaxIdx = "SELECT MAX(searchIdx)  FROM ListBookInfo WHERE ListBookInfo.listId=?"
    }
}
