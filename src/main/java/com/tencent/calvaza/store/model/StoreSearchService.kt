/*
 * Implements the store search service on top of a BaseStoreSearchService instance. The raw
 * endpoint overrides forward unchanged to impl, while the higher-level methods add behaviour
 * around them: they cut keywords to 50 characters, choose paging cursors and page sizes, and
 * reshape responses. The book search and similar-book paths share one piece of state,
 * ServiceHolder.accountSettingManager.storeSearchBooksHasMore. Each path resets it to false for a
 * first page and overwrites it from the response. The similar-book path also persists results into
 * the ListBookInfo table: a first page clears the stored list before writing, and a load-more
 * reads MAX(searchIdx) from that table to use as its next cursor.
 */
package com.tencent.calvaza.store.model

import com.tencent.calvaza.network.WRKotlinService
import android.util.Log
import com.tencent.calvaza.appservice.domain.CGILogItem
import com.tencent.calvaza.book.isOnMarket
import com.tencent.calvaza.ds.collections.SingleList
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.store.domain.SearchTags
import com.tencent.calvaza.storeSearch.domain.SearchBook
import com.tencent.calvaza.storeSearch.model.StoreSearchService.FilterType
import com.tencent.calvaza.storesearchservice.domain.SearchFrom
import com.tencent.calvaza.storesearchservice.domain.SearchV3ResultPart
import com.tencent.calvaza.storesearchservice.domain.SearchV3ResultPartForAuthor
import com.tencent.calvaza.storesearchservice.domain.SuggestList
import com.tencent.calvaza.storesearchservice.model.PromoBookList
import com.tencent.calvaza.storesearchservice.model.SearchBookList
import com.tencent.calvaza.storesearchservice.model.SearchV3BookList
import com.tencent.calvaza.storesearchservice.model.SimilarSearchBookList
import com.tencent.calvaza.storesearchservice.model.StoreSearchServiceInterface
import com.tencent.calvaza.util.WRLog
import rx.Observable
import rx.functions.Action1

/**
 * Obtains the service through WRKotlinService.of instead of calling the constructor, so callers
 * never supply impl themselves.
 */
fun storeSearchService(): StoreSearchService {
    return WRKotlinService.of(StoreSearchService::class.java)
}

class StoreSearchService(private val impl: BaseStoreSearchService): CalvaZaKotlinService(), BaseStoreSearchService, StoreSearchServiceInterface {
    /**
     * Fetches the "hotsearch_new" promo list. Any error is replaced by an empty Observable, so
     * subscribers see completion with no items rather than onError.
     */
    override fun getHotResearch(count: Int): rx.Observable<com.tencent.calvaza.storesearchservice.model.PromoBookList> {
        return this.getPromoList("hotsearch_new", count).doOnNext(Action1({
            // Only responses whose type is 3 are rewritten. For those, every item copies fields
            // from its nested book through cloneFrom before it is emitted.
            if (it.type == 3) {
                for (bookInfo in it.items) {
                    bookInfo.cloneFrom(bookInfo.book)
                }
            }
        })).onErrorResumeNext(rx.Observable.empty())
    }
    /**
     * 清除所有搜索结果
     * @param fromSearchId 请求所使用的搜索ID
     */
    private fun clearAllSearchBooks(fromSearchId: SearchFrom) {
        // Runs the delete inside a non-exclusive transaction. If execSQL throws,
        // setTransactionSuccessful is skipped and endTransaction in the finally block ends the
        // transaction without committing it.
        val db = writableDatabase
        db.beginTransactionNonExclusive()
        try {
            WRLog.log(Log.DEBUG, TAG, "clearAllSearchBooks")
            val listId = SearchBookList.getListBookInfoId(fromSearchId)
            db.execSQL(sqlClearListBookInfo, arrayOf(listId))
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * 获取搜索结果的最大ID
     * @param from 请求所使用的searchId
     * @return 所查询searchId所关联结果中的最大ID
     */
    private fun getSearchBooksMaxIdx(from: SearchFrom): Int {
        // Returns MAX(searchIdx) over the rows whose listId is derived from the given SearchFrom.
        // similar() uses the result as the maxIdx of the next page.
        return getValueFromDB(sqlGetListBookMaxIdx,
                SearchBookList.getListBookInfoId(from).toString())
    }


    /**
     * Deletes directly on the writable database with no transaction wrapper, unlike
     * clearAllSearchBooks.
     */
    override fun clearListBookInfo(listId: Int) {
        val db = writableDatabase
        db.execSQL(sqlDeleteListBookInfoByListId, arrayOf(listId))
    }

    override val none: FilterType = FilterType.NONE

    /**
     * Adapts an author load-more response to the SearchV3BookList shape. Each returned book is
     * converted with toV3Info and becomes the authors of one synthetic SearchV3ResultPart, wrapped
     * as a single-element data list. A null books field leaves authors null. A null hasMore leaves
     * the list's own default untouched.
     */
    fun loadSearchAuthorWithV2(keyword: String, count: Int?, maxIdx: Int?, scope: Int?, sid: String?): rx.Observable<SearchV3BookList> {
        return SearchAuthorV2LoadMore(keyword.take(50), SEARCH_API_VERSION, count, maxIdx, scope, sid).map {
            SearchV3BookList().apply {
                val searchV3ResultPart = SearchV3ResultPart()
                val list = it.books?.map {it.toV3Info()}?.toMutableList()
                searchV3ResultPart.authors = list
                data = SingleList.toSingleList(searchV3ResultPart)
                it.hasMore?.let {
                    hasMore = it
                }
            }
        }
    }

    override fun loadSearchBooks(searchType: Int, text: String, count: Int, isLoadMore: Boolean, maxIdx: Int, searchOuterBooks: Boolean, scope: Int, storeType: Int): rx.Observable<SearchBookList> {
        return loadSearchBooks(searchType, text, "", "", "", count, isLoadMore, maxIdx, searchOuterBooks, "", scope, storeType)
    }


    /**
     * Chooses the request by flag. loadMoreV2 is checked first, so when both flags are true the V2
     * load-more path runs and loadMoreAuthor is ignored.
     */
    override fun loadSearchBooksV3(text: String, count: Int?, maxIdx: Int?, scope: Int?, sid: String?, rnVersion: Int?, loadMoreV2: Boolean, loadMoreAuthor: Boolean): rx.Observable<SearchV3BookList> {
        return if (loadMoreV2) {
            loadSearchBooksWithV2(text, count, maxIdx, scope, sid)
        } else if (loadMoreAuthor) {
            loadSearchAuthorWithV2(text, count, maxIdx, scope, sid)
        } else {
            loadSearchBooks(text, count, maxIdx, scope, sid, rnVersion)
        }
    }

    /**
     * Wraps the returned part as the only element of data and copies hasMore only when the server
     * sent it.
     */
    fun loadSearchBooksWithV2(keyword: String, count: Int?, maxIdx: Int?, scope: Int?, sid: String?): rx.Observable<SearchV3BookList> {
        return SearchV2LoadMore(keyword.take(50), SEARCH_API_VERSION, count, maxIdx, scope, sid).map {
            SearchV3BookList().apply {
                data = SingleList.toSingleList<SearchV3ResultPart>(it)
                it.hasMore?.let {
                    hasMore = it
                }
            }
        }
    }

    /**
     * Resolves the category's sub-category first and then pages its books through the store
     * service. A first load syncs INIT_ITEM_COUNT books and a load-more loads LOAD_ITEM_COUNT;
     * both are 20.
     */
    override fun loadSearchCategoryBooks(categoryId: String, isLoadMore: Boolean): rx.Observable<SearchBookList> {
        val storeService = ServiceHolder.storeService()
        return storeService.loadSubCategory(categoryId)
                .flatMap { p ->
                    val it = p.first
                    if (!isLoadMore) {
                        // 首次搜索
                        storeService.syncSearchCategoryBooks(it, INIT_ITEM_COUNT)
                    } else {
                        // 加载下一页
                        storeService.loadSearchCategoryBooks(it, LOAD_ITEM_COUNT)
                    }
                }
    }

    /**
     * Reports the query, book id and index as a log item and does not wait for the result. The
     * call runs on the background scheduler and its errors are replaced with an empty stream, so a
     * failed report is dropped without notice.
     */
    override fun logSearch(query: String, bookId: String, idx: Int) {
        val it = ServiceHolder.appService()
        it.callReport(SearchItem(query, bookId, idx))
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
    }

    /**
     * Builds a map from each result's keyword to its book. Books not on the market, and the book
     * whose id equals bookId, are left out. A repeated keyword keeps the last match. Example:
     * bookId "b1" with results (k1→b1), (k2→b2) gives {k2: b2}.
     */
    override fun searchBookByTitle(titles: List<String>, bookId: String?): rx.Observable<HashMap<String, SearchBook>> {
        return searchBookByTitle(titles).map {
            val map = HashMap<String, SearchBook>()
            if (it != null && !it.books.isEmpty()) {
                for (bt in it.books) {
                    val bookInfo = bt.bookInfo
                    if (isOnMarket(bookInfo) && (bookId == null || bookInfo.bookId != bookId)) {
                        map[bt.keyword] = bookInfo
                    }
                }
            }
            map
        }
    }

    override fun searchSuggest(keyword: String): rx.Observable<SuggestList> {
        // A blank keyword returns an empty SuggestList immediately, without any request.
        if (keyword.isBlank()) {
            return rx.Observable.just(SuggestList())
        }
        // Fills the emitted list's suggest field in place with every non-empty record word, in
        // record order.
        return Suggest(keyword, INIT_ITEM_COUNT).doOnNext {
            for (record in it.records) {
                if (!record.word.isNullOrEmpty()) {
                    it.suggest.add(record.word!!)
                }
            }
        }
    }

    /**
     * Pages similar books for the finish-reading page and stores them locally. bookId must be
     * non-null: the !! below throws, and the Observable then ends with an error.
     */
    override fun similar(bookId: String?, count: Int, isLoadMore: Boolean): rx.Observable<SimilarSearchBookList> {
        return rx.Observable.just(isLoadMore)
                .map {
                    // A first page starts at index 0 and resets the shared hasMore flag. A
                    // load-more continues after the highest searchIdx already stored for this
                    // list.
                    if (!it) {
                        // 初次获取更多书籍，重置后一页的状态
                        val accountSettingManager = ServiceHolder.accountSettingManager
                        accountSettingManager.storeSearchBooksHasMore = false
                        return@map 0
                    } else {
                        // 当前有更多数据，就以当前数据数目为索引，加载下一页
                        return@map getSearchBooksMaxIdx(SearchFrom.SEARCH_FROM_FINISH_READING_PAGE)
                    }
                }
                .flatMap { idx -> similar(bookId!!, idx, count) }
                .map {
                    // Clearing happens only after the network call succeeds. This way a failed
                    // first page leaves the previous results in place, and a successful one
                    // replaces them instead of mixing with them.
                    if (!isLoadMore) {
                        clearAllSearchBooks(SearchFrom.SEARCH_FROM_FINISH_READING_PAGE)
                    }
                    ServiceHolder.accountSettingManager.storeSearchBooksHasMore = it.hasMore

                    // handleResponse writes the page into the database on whatever thread this map
                    // runs on.
                    val db = sqliteHelper.writableDatabase
                    it.handleResponse(db)
                    it
                }
    }

    /**
     * Only the ordinal is sent (OFF = 0, ON = 1), so reordering the constants changes the outer
     * value sent to the server.
     */
    enum class SearchOuterBook {
        OFF,
        ON,
    }

    /**
     * Loads a page of store search results and records whether more pages exist.
     */
    override fun loadSearchBooks(searchType: Int,
                                 keyword: String,
                                 author: String,
                                 authorVids: String,
                                 categoryId: String,
                                 count: Int,
                                 isLoadMore: Boolean,
                                 maxIdx: Int,
                                 searchOuterBooks: Boolean,
                                 fromBookId: String,
                                 scope: Int,
                                 storeType: Int,
                                 filterType: Int,
                                 filter: String
    ): rx.Observable<SearchBookList> {
        // fromCallable defers the hasMore reset until subscription, so building the Observable has
        // no side effect.
        return rx.Observable.fromCallable<Int> {
                // A first page always starts at cursor 0 with INIT_ITEM_COUNT and ignores the
                // caller's maxIdx and count. A load-more uses both as given.
                if (!isLoadMore) {
                    // 初次获取更多书籍，重置后一页的状态
                    ServiceHolder.accountSettingManager.storeSearchBooksHasMore = false
                    return@fromCallable 0
                } else {
                    // 当前有更多数据，就以当前数据数目为索引，加载下一页
                    return@fromCallable maxIdx
                }
            }
            .flatMap { maxId ->
                    Search(
                            keyword.take(50),
                            author,
                            authorVids,
                            categoryId,
                            if (isLoadMore) count else INIT_ITEM_COUNT,
                            maxId,
                            searchType,
                            SEARCH_API_VERSION,
                            if (searchOuterBooks) SearchOuterBook.ON.ordinal else SearchOuterBook.OFF.ordinal,
                            fromBookId,
                            scope,
                            storeType,
                            filterType,
                            filter)
                }
            .map {
                // Overwrites the shared flag with each response's hasMore. The next load-more
                // decision therefore reflects the latest page.
                val accountSettingManager = ServiceHolder.accountSettingManager
                accountSettingManager.storeSearchBooksHasMore = it.hasMore
                it
            }
    }

    /**
     * Sends version 3 to SearchV3, while the other search paths send SEARCH_API_VERSION, which is
     * 2. The keyword is also cut to its first 50 characters.
     */
    fun loadSearchBooks(keyword: String, count: Int?, maxIdx: Int?, scope: Int?, sid: String?, rnVersion: Int?): rx.Observable<SearchV3BookList> {
        return SearchV3(keyword.take(50), 3, count, maxIdx, scope, sid, rnVersion).map {
            it
        }
    }

    /**
     * The raw endpoint overrides from here on pass every argument unchanged to impl. Keyword
     * truncation happens only in the higher-level callers.
     */
    override fun Search(keyword: String, author: String, authorVids: String, categoryId: String, count: Int?, maxId: Int?, type: Int?, version: Int?, searchOuterBook: Int, fromBookId: String, searchScope: Int, storeType: Int, filterType: Int, filterField: String): rx.Observable<SearchBookList> {
        return impl.Search(keyword, author, authorVids, categoryId, count, maxId, type, version,
                searchOuterBook, fromBookId, searchScope, storeType, filterType, filterField)
    }

    override fun SearchAuthorV2LoadMore(keyword: String, version: Int, count: Int?, maxId: Int?, searchScope: Int?, sid: String?): rx.Observable<SearchV3ResultPartForAuthor> {
        return impl.SearchAuthorV2LoadMore(keyword, version, count, maxId, searchScope, sid)
    }

    override fun SearchV2LoadMore(keyword: String, version: Int, count: Int?, maxId: Int?, searchScope: Int?, sid: String?): rx.Observable<SearchV3ResultPart> {
        return impl.SearchV2LoadMore(keyword, version, count, maxId, searchScope, sid)
    }

    override fun SearchV3(keyword: String, version: Int, count: Int?, maxId: Int?, searchScope: Int?, sid: String?, rnVersion: Int?): rx.Observable<SearchV3BookList> {
        return impl.SearchV3(keyword, version, count, maxId, searchScope, sid, rnVersion)
    }

    override fun Suggest(keyword: String, count: Int): rx.Observable<SuggestList> {
        return impl.Suggest(keyword, count)
    }

    override fun getPromoList(type: String, count: Int): rx.Observable<PromoBookList> {
        return impl.getPromoList(type, count)
    }

    override fun getSearchTagList(): rx.Observable<SearchTags> {
        return impl.getSearchTagList()
    }

    override fun searchBookByTitle(titles: List<String>): rx.Observable<SearchBookList> {
        return impl.searchBookByTitle(titles)
    }

    override fun similar(bookId: String, maxIdx: Int, count: Int): rx.Observable<SimilarSearchBookList> {
        return impl.similar(bookId, maxIdx, count)
    }

    /**
     * The log item wraps the query, bookId and idx in a nested Message, built once at
     * construction, with the fixed arguments 1 and "MarketEvent_Query".
     */
    private class SearchItem(query: String, bookId: String, idx: Int) : CGILogItem(1, "MarketEvent_Query") {
        val msg: Message

        init {
            msg = Message(query, bookId, idx)
        }

        private class Message(val query: String, val bookId: String, val idx: Int)
    }

    companion object {
        /**
         * Each statement takes a single listId argument. The two DELETE statements have the same
         * effect and differ only in whitespace.
         */
        private const val sqlClearListBookInfo = "DELETE FROM ListBookInfo WHERE ListBookInfo.listId=?"
        private const val sqlGetListBookMaxIdx =
                "SELECT MAX(searchIdx)  FROM ListBookInfo WHERE ListBookInfo.listId=?"
        /**
         * The first-page and load-more page sizes are kept separate even though both are 20.
         */
        const val LOAD_ITEM_COUNT = 20
        const val INIT_ITEM_COUNT = 20
        // 接口调用的版本
        private const val SEARCH_API_VERSION = 2
        private const val sqlDeleteListBookInfoByListId = "DELETE FROM ListBookInfo WHERE ListBookInfo.listId =? "
    }
}
