/*
 * Drives the store search suggestion list and the book search requests behind it. Keywords are
 * wrapped into SuggestDetail objects and passed through showListView, which notifies the callback,
 * shows the list, builds or refreshes the one SearchSuggestListAdapter held in mAdapter, and
 * installs a click handler that routes keyword rows and guess-you-like book rows to
 * SearchEventCallback. Deleting a guess-you-like row edits the adapter's PromoBookList in place,
 * sends feedback, and refills it through getMoreSuggest when few books remain. search records
 * currentKeyword and delegates to the companion doSearch, which picks a service call by
 * SuggestItemType and normalizes each result before converting it for the adapter.
 */
package com.tencent.calvaza.storeSearch.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.View
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.book.isValid
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.model.customize.SuggestBook
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.util.log.osslog.OssSourceAction
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.store.domain.SearchTag
import com.tencent.calvaza.store.service.StoreService
import com.tencent.calvaza.storeSearch.adapter.SearchBookListForAdapter
import com.tencent.calvaza.storeSearch.adapter.SearchSuggestListAdapter
import com.tencent.calvaza.storesearchservice.domain.SearchBookInfo
import com.tencent.calvaza.storesearchservice.domain.SearchFrom
import com.tencent.calvaza.storesearchservice.domain.SuggestItemType
import com.tencent.calvaza.storesearchservice.domain.SuggestList
import com.tencent.calvaza.storesearchservice.model.PromoBookList
import com.tencent.calvaza.storesearchservice.model.SearchBookList
import com.tencent.calvaza.ui.base.WRListView
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * 这个类主要维护了一些字段value，比如当前搜索匹配的关键词
 */
@SuppressLint("CheckResult")
open class SearchSuggestEvent(private val context: Context,
                              private val keywordListView: WRListView,
                              private val eventCallback: SearchEventCallback)
    : SearchSuggestListAdapter.ActionListener {
    /**
     * Set only by search; a null keyword is stored as an empty string.
     */
    var currentKeyword: String = ""
    /**
     * Null until the first onShowListView; after that the same adapter is reused and refreshed
     * with updateDataSet rather than recreated.
     */
    protected var mAdapter: SearchSuggestListAdapter? = null

    /**
     * Each keyword becomes a new SuggestDetail with only keyword set, in the same order, so ["a",
     * "b"] yields two details; empty input yields a fresh empty mutable list.
     */
    private fun convertKeywordToSuggest(keywords: List<String>): List<SuggestDetail> {
        if (keywords.isEmpty()) {
            return mutableListOf()
        } else {
            return keywords.map {
                SuggestDetail().also { detail -> detail.keyword = it }
            }
        }
    }

    /**
     * The callback hears beforeSuggestListShow before the list becomes visible and before the
     * adapter is filled, and the click listener is reinstalled on every call, so it captures this
     * call's isLocalHistory.
     */
    private fun showListView(suggests: List<SuggestDetail>,
                             highLightParts: List<String>?,
                             isLocalHistory: Boolean,
                             userInput: String?) {
        eventCallback.beforeSuggestListShow()
        keywordListView.visibility = View.VISIBLE
        onShowListView(suggests, highLightParts, isLocalHistory, userInput)
        keywordListView.isEnabled = true
        // The list is disabled while a click is handled and enabled again afterward; view type 0
        // rows are read as SuggestDetail, type 2 rows as SuggestBook, and any other type does
        // nothing.
        keywordListView.setOnItemClickListener { _, _, position, _ ->
            keywordListView.isEnabled = false
            // 0: 关键词条目，2: 猜你喜欢书籍
            when (mAdapter!!.getItemViewType(position)) {
                // Keyword rows are passed on with the isLocalHistory value captured when this
                // listener was installed.
                0 ->
                    (mAdapter?.getItem(position) as SuggestDetail?)
                            ?.also { detail -> eventCallback.onSuggestItemClick(detail, isLocalHistory) }
                2 ->
                    (mAdapter?.getItem(position) as SuggestBook?)?.also { book ->
                        val from = OssSourceFrom.BookStore_Search_GuessYouLike
                        // Session and batch fall back to -1 when the adapter has no PromoBookList;
                        // the raw list position is logged, not an index into the promo list.
                        OsslogCollect.logBookStoreRecommend(OssSourceAction.GuessLikeAction.Guess_Open, mAdapter?.mPromoBookList?.session ?: -1L, position, mAdapter?.mPromoBookList?.batch ?: -1, book.bookId)
                        OsslogCollect.logNewOssClickStream(from, "", OssSourceAction.NewOssAction.NewOss_Open, book.bookId)
                        // The click report runs on the background scheduler and any error is
                        // replaced by an empty stream, so a failed report does not stop
                        // onSuggestBookClick below.
                        WRKotlinService.of(StoreService::class.java)
                                .logClickGuessYouLike(book.bookId, book.marketType, from.completeSource())
                                .subscribeOn(WRSchedulers.background())
                                .onErrorResumeNext {
                                    Observable.empty()
                                }.subscribe()
                        eventCallback.onSuggestBookClick(book)
                    }
            }
            // Runs for every view type, including unmatched ones, so the list is never left
            // disabled after a click.
            keywordListView.isEnabled = true
        }
    }

    fun search(keyword: String?, authorVids: String?, categoryId: String,
               bookId: String?, type: SuggestItemType, searchType: Int,
               count: Int, isLoadMore: Boolean, maxIdx: Int, searchFrom: SearchFrom,
               fromBookId: String?,
               scope: Int,
               storeType: Int,
               filterType: Int,
               filter: String)
            : Observable<SearchBookListForAdapter> {
        // The keyword is recorded when search is called, before the returned Observable is
        // subscribed; the companion doSearch touches no instance state.
        currentKeyword = keyword ?: ""
        return doSearch(keyword, authorVids, categoryId, bookId,
                type, searchType, count, isLoadMore, maxIdx, searchFrom, fromBookId, scope, storeType, filterType, filter)
    }

    fun showSuggestKeywordView(keywords: List<String>, highLightParts: List<String>?, isLocalHistory: Boolean, userInput: String?) {
        if (keywords.isEmpty()) {
            // An empty keyword list is always shown with isLocalHistory forced to false.
            showListView(convertKeywordToSuggest(keywords), highLightParts, false, userInput)
        } else {
            showListView(convertKeywordToSuggest(keywords), highLightParts, isLocalHistory, userInput)
        }
    }

    override fun onClearHistory() {
        // Clears the stored history, then redraws an empty list with no highlight parts and no
        // user input.
        AccountSettingManager.getInstance().clearSearchKeyword()
        showSuggestKeywordView(mutableListOf(), mutableListOf(), false, null)
    }

    /**
     * Has no body here; onDeleteItem still calls it after it empties the promo list.
     */
    override fun onSeeMore() {

    }

    override fun onClickSearchTag(position: Int, item: SearchTag) {
        eventCallback.onClickSearchTag(position, item)
    }

    override fun onDeleteItem(view: View) {
        super.onDeleteItem(view)
        // The promo index is the list position minus one leading row, minus one more when the
        // suggest tag row is shown; position 3 with the tag row gives index 1, position 1 without
        // it gives 0, and a negative index returns early.
        val position = keywordListView.getPositionForView(view)
        val index = position - 1 - (if (mAdapter?.isNeedShowSuggestTag == true) 1 else 0)
        if (index < 0) {
            return
        }

        // Acts only when the adapter holds a PromoBookList; edits go to a mutable copy of data,
        // which is then assigned back.
        mAdapter?.mPromoBookList?.apply {
            val list = data?.toMutableList() ?: mutableListOf()
            // With at most one book, the list is cleared without animation only if index is in
            // range: one book at index 0 is cleared, while index 1 leaves it untouched.
            if (list.size <= 1) {
                keywordListView.manipulateWithoutAnimation<SearchSuggestListAdapter> {
                    if (list.size > index) {
                        data = mutableListOf()
                        onSeeMore()
                    }
                }
            } else {
                keywordListView.manipulate<SearchSuggestListAdapter> {

                    // Compares against position - 1, which equals index when no tag row is shown
                    // and index + 1 when it is.
                    if (list.size > position - 1) {
                        it?.let { pulse ->
                            val sendList = mutableListOf<String>()
                            // Collects the ids of the first promoBooksCount() books, capped at the
                            // list size, minus the deleted id; with a count of 3, five books and
                            // index 1, books 0 and 2 are sent.
                            val length = pulse.promoBooksCount().coerceAtMost(list.size)
                            list.subList(0, length).apply {
                                sendList.addAll(filterNot { it.bookId == list[index].bookId }.map { it.bookId })
                            }

                            // Logging and feedback run before removeAt, so list[index] still names
                            // the deleted book; the remaining ids are joined with "|".
                            OsslogCollect.logBookStoreRecommend(OssSourceAction.GuessLikeAction.Guess_DisLike, session, index, batch, list[index].bookId ?: "")
                            WRKotlinService.of(StoreService::class.java).sendGuessYouLikeFeedBack(list[index].bookId
                                    ?: "", "search", sendList.joinToString("|"))
                            list.removeAt(index)
                            // Assigning the shortened copy back to data is what updates the promo
                            // list the adapter reads.
                            data = list
                            // Refills once no more than promoBooksCount() + 1 books remain; with a
                            // count of 3, four books left after removal triggers a fetch.
                            if (list.size <= pulse.promoBooksCount() + 1) {
                                getMoreSuggest(this)
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Delegates to the companion, which asks the store search service for suggestions for this
     * keyword.
     */
    fun suggest(keyword: String): Observable<SuggestList> {
        return Companion.suggest(keyword)
    }


    /**
     * Fetches on the background scheduler and applies on the main thread; upstream errors become
     * an empty stream, so failure leaves data unchanged.
     */
    fun getMoreSuggest(promoBookList: PromoBookList) {
        ServiceHolder.storeSearchService.invoke().getHotResearch()
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Observable.empty())
                .subscribe({
                    if (!it.books.isNullOrEmpty()) {
                        WRLog.log(Log.INFO, TAG, "get more suggest book ${promoBookList.data?.size ?: 0} bookId: ${promoBookList.data?.get(0)?.bookId}")
                        // Appends the fetched books to a copy of the current data, or to a new
                        // list when data is null, and assigns the result; null or empty results
                        // leave data alone.
                        promoBookList.data = (promoBookList.data?.toMutableList()
                                ?: mutableListOf()).also { list ->
                                    list.addAll(it.books ?: mutableListOf())
                                }
                    }
                }, { error ->
                    WRLog.log(Log.ERROR, TAG, "Error getMoreSuggest() ", error)
                })
    }


    /**
     * The first call creates the adapter with this object as its ActionListener and attaches it to
     * the list; later calls only update its data.
     */
    protected open fun onShowListView(suggests: List<SuggestDetail>, highLightParts: List<String>?, isLocalHistory: Boolean, userInput: String?) {
        if (mAdapter == null) {
            mAdapter = SearchSuggestListAdapter(context, suggests, highLightParts, isLocalHistory, userInput, this)
            keywordListView.adapter = mAdapter
        } else {
            mAdapter?.updateDataSet(suggests, highLightParts, isLocalHistory, userInput)
        }
    }

    /**
     * Forwards a guess-you-like move to the callback after the default handling.
     */
    override fun onGuessLikeMove() {
        super.onGuessLikeMove()
        eventCallback.onGuestLikeItemMove()
    }


    interface SearchEventCallback {
        fun onSuggestItemClick(detail: SuggestDetail, isLocalHistory: Boolean): Unit

        fun onClickSearchTag(position: Int, item: SearchTag): Unit

        fun onSuggestBookClick(book: SuggestBook)

        fun onGuestLikeItemMove()

        fun beforeSuggestListShow()

    }

    companion object {

        private const val TAG = "SearchSuggestEvent"

        /**
         * Static, so it does not set currentKeyword; null keyword, authorVids and fromBookId
         * become empty strings.
         */
        fun doSearch(keyword: String?, authorVids: String?, categoryId: String,
                     bookId: String?,
                     type: SuggestItemType,
                     searchType: Int,
                     count: Int,
                     isLoadMore: Boolean,
                     maxIdx: Int,
                     searchFrom: SearchFrom,
                     fromBookId: String?,
                     scope: Int,
                     storeType: Int,
                     filterType: Int,
                     filter: String)
                : Observable<SearchBookListForAdapter> {
            val searchKeyword = keyword ?: ""
            val searchVType = authorVids ?: ""
            val searchFromBookId = fromBookId ?: ""
            val searchService = ServiceHolder.storeSearchService.invoke()
            val searchObservable: Observable<SearchBookList> =
                    when (type) {
                        // Author searches leave the second argument empty, pass the keyword third,
                        // include authorVids and fromBookId, and use false for the flag.
                        SuggestItemType.search_author ->
                            searchService.loadSearchBooks(searchType, "",searchKeyword, searchVType, "", count, isLoadMore, maxIdx, false, searchFromBookId, scope, storeType,filterType, filter)
                        SuggestItemType.search_category -> {
                            // With no keyword, the category is loaded directly and count and
                            // maxIdx are not used; otherwise a keyword search filtered by
                            // categoryId runs with the flag true.
                            if (searchKeyword.isEmpty()) {
                                searchService.loadSearchCategoryBooks(categoryId, isLoadMore)
                            } else {
                                searchService.loadSearchBooks(searchType, searchKeyword, "", "", categoryId, count, isLoadMore, maxIdx, true, "", scope, storeType,filterType, filter)
                            }
                        }
                        SuggestItemType.search_tag ->
                            searchService.loadSearchBooks(searchType, searchKeyword, "", "", "", count, isLoadMore, maxIdx, true, "", scope, storeType,filterType, filter)
                        // Ignores keyword and count and always asks for 10 similar books.
                        SuggestItemType.search_author_more ->
                            searchService.similar(
                                    bookId,
                                    10,
                                    isLoadMore)
                        // Same call as search_tag except the flag is false; search_associate_tag
                        // below is identical.
                        SuggestItemType.search_press ->
                            searchService.loadSearchBooks(searchType, searchKeyword, "", "", "", count, isLoadMore, maxIdx, false, "", scope, storeType,filterType, filter)
                        SuggestItemType.search_associate_tag ->
                            searchService.loadSearchBooks(searchType, searchKeyword, "", "", "", count, isLoadMore, maxIdx, false, "", scope, storeType,filterType, filter)
                        else -> {
                            // Other types use the shorter overload; its flag is true unless the
                            // search comes from writing a review or from book detail.
                            searchService.loadSearchBooks(searchType,
                                    searchKeyword, count, isLoadMore, maxIdx,
                                    !(searchFrom == SearchFrom.SEARCH_FROM_WRITE_REVIEW || searchFrom == SearchFrom.SEARCH_FROM_BOOK_DETAIL), scope, storeType)
                        }
                    } as Observable<SearchBookList>
            return searchObservable.map {
                val books = it.books
                val normalBookList: MutableList<SearchBookInfo> = ArrayList()
                var index = 0
                books.forEach searchBookList@{
                    val book = it.bookInfo
                    // An outer book without review that has a non-empty wBookId gets the outer
                    // status, takes wBookId as its bookId, and has its id regenerated from it.
                    if (BookHelper.isOuterBookWithOutReview(book) && it.wBookId?.isNotEmpty() == true) {
                        book.bookStatus = BookHelper.BOOK_STATUS_OUTER_BOOK
                        book.bookId = it.wBookId
                        book.id = Book.generateId(book.bookId)
                    }
                    // Books are saved only for review-writing and store searches, and only when
                    // valid.
                    if ((searchFrom == SearchFrom.SEARCH_FROM_WRITE_REVIEW || searchFrom == SearchFrom.SEARCH_FROM_STORE) && book.isValid()) {
                        WRKotlinService.of(BookService::class.java).saveBook(book)
                    }
                    //设置服务端返类型为本地类型
                    it.type = when (it.type) {
                        // Server lecture and chat story types map to local types 1 and 2; then any
                        // type of 7 or more becomes 0, so 9 becomes 0 while 5 stays.
                        SuggestItemType.search_lecture.value -> 1
                        SuggestItemType.search_chat_story.value -> 2
                        else -> it.type
                    }
                    if (it.type >= 7) {
                        it.type = 0
                    }
                    //bookId为空的条目按原顺序放到列表前面
                    if (it.bookInfo.bookId.isNullOrEmpty()) {
                        normalBookList.add(index++, it)
                    } else {
                        normalBookList.add(it)
                    }
                }
                it.books = normalBookList
                it
            }.flatMap {
                // Wraps the conversion, which also receives the search keyword and the item type,
                // in a single-item Observable.
                Observable.just(SearchBookListForAdapter.convertFrom(it, searchKeyword, type))
            }
        }

        fun doSearchV3(keyword: String?,
                       count: Int?,
                       isLoadMore: Boolean?,
                       maxIdx: Int?,
                       scope: Int?,
                       sid: String?) {
            // Only the keyword reaches the service, with null becoming an empty string.
            val searchKeyword = keyword ?: ""
            val searchService = ServiceHolder.storeSearchService.invoke()
            searchService.loadSearchBooksV3(searchKeyword)
        }

        fun suggest(keyword: String): Observable<SuggestList> {
            return ServiceHolder.storeSearchService.invoke().searchSuggest(keyword)
        }
    }
}
