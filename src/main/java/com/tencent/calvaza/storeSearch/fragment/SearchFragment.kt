/*
 * Runs a store book search screen: a search bar whose typing fetches suggestions, a suggestion
 * list, and a paged result list backed by SearchBookAdapter. The companion factories build an
 * instance that is either blank, which opens in suggest mode, or preloaded with a SuggestDetail,
 * which marks it as a result page; render then fires that first search once. doSearch and
 * prepareSuggest both park their request in one CompositeSubscription, clearing it first, so only
 * the newest request can deliver. Their callbacks go through onSearchLoaded or onSearchError into
 * updatePage, which swaps visibility between the empty view, the suggestion list and the result
 * list according to pageType. Clicks on suggestions and results flow through mSearchEventCallback
 * and onSuggestItemClick into a replaceable SearchOnclickListener, which opens book detail,
 * reading, or a new SearchFragment.
 */
package com.tencent.calvaza.storeSearch.fragment

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.exposure.simpleExposure
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.book.BookEntrance
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.book.detail.model.BookDetailEntranceData
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.follow.FollowUIHelper
import com.tencent.calvaza.fragment.base.TransitionType
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.view.KeyboardInsetConsumeConstraintLayout
import com.tencent.calvaza.model.customize.SuggestBook
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.scheme.SchemeHandler
import com.tencent.calvaza.scheme.SchemeScheme
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.store.domain.SearchTag
import com.tencent.calvaza.store.fragment.CategoryBookListFragment
import com.tencent.calvaza.store.model.StoreSearchService
import com.tencent.calvaza.storeSearch.adapter.SearchBookAdapter
import com.tencent.calvaza.storeSearch.adapter.SearchBookListForAdapter
import com.tencent.calvaza.storeSearch.domain.SearchBook
import com.tencent.calvaza.storeSearch.view.BookStoreAuthorItemView
import com.tencent.calvaza.storeSearch.view.SearchSuggestEvent
import com.tencent.calvaza.storeSearch.view.SearchSuggestWithSuggestEvent
import com.tencent.calvaza.storeSearch.view.SuggestDetail
import com.tencent.calvaza.storeSearch.view.SuggestTypeConverter
import com.tencent.calvaza.storesearchservice.domain.AuthorIntro
import com.tencent.calvaza.storeSearch.model.StoreSearchService.FilterType
import com.tencent.calvaza.storesearchservice.domain.SearchBookInfo
import com.tencent.calvaza.storesearchservice.domain.SearchFrom
import com.tencent.calvaza.storesearchservice.domain.SuggestItemType
import com.tencent.calvaza.storesearchservice.domain.SuggestList
import com.tencent.calvaza.ui.WRSpecInputDialogBuilder
import com.tencent.calvaza.ui.base.MatchParentLinearLayoutManager
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.WRListView
import com.tencent.calvaza.ui.base.WRRecyclerView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.search.WRSearchBar
import com.tencent.calvaza.ui.webview.WebViewExplorer
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRReadBookHelper
import com.tencent.calvaza.util.WRUIUtil

import rx.Subscriber
import rx.subscriptions.CompositeSubscription

@StabilityInferred(parameters = 0)
open class SearchFragment(private val mSearchFrom: SearchFrom) : CalvaZaFragment() {
    companion object {
        const val SEARCH_HISTORY_VERSION: String = "01"
        const val RESULT_BOOK_ID: String = "book_id"
        /**
         * Argument key; a non-empty string stored under it replaces every hint that initSearchBar
         * computes for the edit text.
         */
        const val ARG_TITLE: String = "title"
        private const val TAG = "SearchFragment"
        /**
         * Page states fed to updatePage; updatePage compares them by equality and ignores a value
         * equal to the current pageType, so each state's view changes run once per transition.
         */
        @JvmStatic
        val PAGE_TYPE_STORE_SUGGEST = 1
        @JvmStatic
        val PAGE_TYPE_STORE_SEARCH_RESULT = 2
        @JvmStatic
        val PAGE_TYPE_STORE_SEARCH_NO_RESULT = 3
        @JvmStatic
        val PAGE_TYPE_STORE_SEARCH_RESULT_SUGGEST = 4
        @JvmStatic
        val PAGE_TYPE_STORE_SEARCH_ERROR = 5
        @JvmStatic
        val PAGE_TYPE_STORE_SEARCH_ERROR_LOAD_MORE = 6
        @JvmStatic
        val PAGE_TYPE_STORE_SEARCH_CONTENT_LOADING = 7
        @JvmStatic
        val PAGE_TYPE_STORE_SEARCH_RESULT_NO_SUGGEST = 8

        /**
         * Builds a suggest-mode instance: isResultPage stays false and no search runs until the
         * user submits or picks an item.
         */
        fun createSearchFragment(searchFrom: SearchFrom): SearchFragment {
            return SearchFragment(searchFrom)
        }

        /**
         * Wraps the keyword as a normal search with the keyword as both user input and search
         * word, and keeps the not-found tips enabled.
         */
        fun createSearchFragmentForExternal(keyword: String, searchFrom: SearchFrom): SearchFragment {
            val detail = SuggestDetail(SuggestItemType.search_normal, 0, keyword, keyword)
            return SearchFragment(detail, searchFrom, true)
        }

        /**
         * A nonzero scope changes the hint in initSearchBar and turns off live suggestions,
         * because onTextChanged only calls prepareSuggest when scope is 0.
         */
        fun createSearchFragmentForSearchScope(keyword: String, scope: Int): SearchFragment {
            val detail = SuggestDetail(keyword = keyword, scope = scope)
            return SearchFragment(detail, SearchFrom.SEARCH_FROM_STORE, false)
        }

        /**
         * Author pages hide the search bar in updateTopbarSearchable and use the large-book layout
         * in onInitSearchBookListAdapter.
         */
        fun createSearchFragmentForAuthor(author: String?, authorVid: String?, avatar: String?, searchFrom: SearchFrom, fromBookId: String?): CalvaZaFragment {
            val detail = SuggestDetail(SuggestItemType.search_author, 0, author, author, authorVid = authorVid, fromBookId = fromBookId)
            return SearchFragment(detail, searchFrom, false)
        }

        /**
         * The searchType of 2 set here does not reach the request: doSearch resets searchType to 0
         * for search_press and filters by detail.press with the Publisher filter type instead.
         */
        fun createSearchFragmentForPublisher(publisher: String?, searchFrom: SearchFrom, isNotFoundTipsEnable: Boolean, fromBookId: String): SearchFragment {
            val detail = SuggestDetail(SuggestItemType.search_press, 2, keyword = publisher, fromBookId = fromBookId, press = publisher)
            return SearchFragment(detail, searchFrom, isNotFoundTipsEnable)
        }

        /**
         * User input is empty, so doSearch titles the page from originalUserInput; render skips
         * its automatic first search for search_category, so a search here starts from another
         * doSearch call such as the retry button.
         */
        fun createSearchFragmentForCategory(isSubCategory: Boolean, keyword: String?, searchType: Int, categoryId: String, searchFrom: SearchFrom): SearchFragment {
            val detail = SuggestDetail(SuggestItemType.search_category, searchType, "", keyword, categoryId, scope = -1, isSubCategory = isSubCategory)
            return SearchFragment(detail, searchFrom, true)
        }

        /**
         * Tag searches hide the search bar, and the title comes from showTitle when non-empty,
         * else from the user input.
         */
        fun createSearchFragmentForTag(userInput: String?, keyword: String?, searchType: Int, searchFrom: SearchFrom): SearchFragment {
            val detail = SuggestDetail(SuggestItemType.search_tag, searchType, userInput, keyword)
            return SearchFragment(detail, searchFrom, true)
        }

        /**
         * Positional arguments put the book id and the author vids into the detail; doSearch
         * titles this page from a string resource rather than the author name.
         */
        fun createSearchFragmentForAuthorMoreBook(author: String, authorVids: String, bookId: String, searchFrom: SearchFrom): SearchFragment {
            val detail = SuggestDetail(SuggestItemType.search_author_more, 0, author, author, "", bookId, "", authorVids)
            return SearchFragment(detail, searchFrom, false)
        }

        /**
         * mStoreType is set after construction, which is early enough because doSearch's default
         * argument and the hint lookup in initSearchBar read it only after the view is created.
         */
        fun createSearchFragmentForStore(storeType: Int): SearchFragment {
            return createSearchFragment(SearchFrom.SEARCH_FROM_STORE).apply {
                mStoreType = storeType
            }
        }

        /**
         * Opens search inside the current CalvaZaFragmentActivity when possible and launches a new
         * activity otherwise. A FakeScreen origin replaces the calling page instead of stacking on
         * top of it.
         */
        fun handleSchemeJump(
            context: Context, previousPage: CalvaZaFragment?, type: TransitionType,
            keyword: String, promoteId: String, storeType: Int, from: SchemeHandler.From) {
            // Staying in the same host requires a page that is attached to a
            // CalvaZaFragmentActivity; otherwise a new activity is launched with the keyword.
            if (previousPage != null && previousPage.activity is CalvaZaFragmentActivity) {
                val fragment = if (keyword.isNotEmpty()) {
                    createSearchFragmentForExternal(keyword, SearchFrom.SEARCH_FROM_STORE)
                } else {
                    createSearchFragment(SearchFrom.SEARCH_FROM_STORE)
                }
                // A storeType of -1 is treated as the default store 0, so -1 gives 0 while 3 stays
                // 3.
                fragment.apply { mStoreType = if (storeType == -1) 0 else storeType }
                if (from == SchemeHandler.From.FakeScreen) {
                    previousPage.startFragmentAndDestroyCurrent(fragment)
                } else {
                    previousPage.startFragment(fragment)
                }
            } else {
                // In the new-activity path storeType is not forwarded, and a FakeScreen caller is
                // popped before the launch so it does not stay behind the new activity.
                if (from == SchemeHandler.From.FakeScreen && previousPage != null){
                    previousPage.popBackStack()
                }
                context.startActivity(CalvaZaFragmentActivity.createIntentForSearchFragment(context, keyword))
            }
        }
    }

    /**
     * Lazy because the fragment's context exists only after attach; first used when mBaseView is
     * inflated.
     */
    private val mInflater by lazy {
        LayoutInflater.from(context)
    }

    private var isFirstTimeSearch = false

    /**
     * These views are bound to mBaseView by the WRKotlinKnife.bind call in onCreateView and
     * unbound again in onDestroy.
     */
    protected val mEmptyView: EmptyView by bindView(R.id.search_empty_view)
    protected val mSearchBar: WRSearchBar by bindView(R.id.searchbar)
    protected val mSearchBooksListView: WRRecyclerView by bindView(R.id.search_book_list)
    protected val mSearchBooksListContainer: QMUILinearLayout by bindView(R.id.search_book_list_container)
    protected val mSearchSuggestListView: WRListView by bindView(R.id.search_suggest_list)

    /**
     * The edit text comes from the search bar; the input-extras flag is put once, on first access,
     * into the Bundle that getInputExtras(true) creates if absent.
     */
    private val mSearchEditText: EditText by lazy {
        mSearchBar.editText.apply {
            getInputExtras(true).putBoolean("auto_search_on_select_book_title", true)
        }
    }
    private val mBottomBar: BottomBar by bindView(R.id.bottom_bar)
    /**
     * Inflated without a parent, so the layout params declared on the root of the layout file are
     * not applied.
     */
    private val mBaseView by lazy {
        (mInflater.inflate(R.layout.bookstore_search_fragment, null, false)
                as KeyboardInsetConsumeConstraintLayout)
    }
    /**
     * Lazy hooks call open factories so subclasses can swap the adapter or the suggestion handler;
     * both use requireActivity, so they must first be touched while the fragment is attached.
     */
    protected val mSearchBookListAdapter: SearchBookAdapter by lazy {
        onInitSearchBookListAdapter()
    }
    protected val mSearchKeywordEventHandler: SearchSuggestEvent by lazy {
        onInitSearchKeywordEvent()
    }

    /**
     * Holds the one live search or suggest request; clearing it unsubscribes the earlier request
     * so late results cannot overwrite newer ones.
     */
    private val mSearchSubscription = CompositeSubscription()

    /**
     * Replaced by doSearch and prepareSearch and read back by load-more, retry, logging and the
     * adapter config.
     */
    var currentSearchItem: SuggestDetail = SuggestDetail()
    var useAlphaTransition: Boolean = false
    /**
     * Starts as SUGGEST; since updatePage has no branch for that value and skips equal values,
     * asking for it at the start changes nothing.
     */
    protected var pageType = PAGE_TYPE_STORE_SUGGEST
    /**
     * True only for instances built through the secondary constructors; it changes the hint, the
     * clear button, empty-input behaviour and the automatic search in render.
     */
    private var isResultPage = false
    private var isImmediateSearched = false
    /**
     * Set when the user opens a result or a suggestion; popBackStack logs the keyword as an
     * abandoned search only while this is false.
     */
    private var mClickSearchItm = false
    protected var showBottomTip = true
    private var mStoreType = 0
    /**
     * Shared between the RecyclerView and onScrolled, which asks it for the first visible
     * position.
     */
    private val layoutManager by lazy {
        MatchParentLinearLayoutManager(context).apply {
            orientation = RecyclerView.VERTICAL
        }
    }

    open val scrollToTopAfterLoad: Boolean = true

    protected open val needCheckTopDivider: Boolean = false

    /**
     * Default click routing; setSearchOnclickListener can replace it, and onSuggestItemClick and
     * the adapter's onBookClick always go through the current instance.
     */
    private var mSearchOnClickListener: SearchOnclickListener = object : SearchOnclickListener {
        override fun onBookClick(searchBookInfo: SearchBookInfo, keyword: String?) {
            val from = BookDetailFrom.BookStore_Search_Word
            val book = searchBookInfo.bookInfo
            // On author pages each book click is reported with the author vid and the book id.
            if (mSearchFrom == SearchFrom.SEARCH_FROM_READING_AUTHOR) {
                BusLog.Author.clickBook.report("writer_id:${currentSearchItem.authorVid}&book_id:${book.bookId}")
            }
            val bookHelper = BookHelper
            // Penguin videos open the detail page; books that are neither penguin videos, lectures
            // nor comics are opened for reading through WRReadBookHelper with an
            // OnBookClickHandler built from the search info.
            when {
                bookHelper.isPenguinVideo(book) -> {
                    val source = from.source.completeSource()
                    BookEntrance.gotoBookDetailFragment(this@SearchFragment, book, BookDetailEntranceData(from, source))
                }
                searchBookInfo.isLectureBook() -> {
                }
                else -> {
                    val bookContentInfo = searchBookInfo.bookContentInfo
                    when {
                        bookHelper.isComicBook(book) -> {
                        }
                        else -> {
                            WRReadBookHelper.ReadBook(this@SearchFragment, book,
                                    OnBookClickHandler(searchBookInfo, this@SearchFragment, book, bookContentInfo))
                        }
                    }
                }
            }
        }

        override fun onSuggestAuthorClick(authorName: String?, authorVid: String?, avatar: String?) {
            // A null author name becomes an empty string before the author fragment is built, and
            // that fragment's search comes from the store.
            startFragment(createSearchFragmentForAuthor(authorName ?: "", authorVid, avatar, SearchFrom.SEARCH_FROM_STORE, ""))
            KVLog.EInkLauncher.Bookstore_Search_Result_Author_Touch.report()
        }

        override fun onSuggestBookClick(bookId: String, title: String?, userInput: String?, isLocalHistory: Boolean) {
            // A suggestion without a book id has nothing to fetch, so it returns before any
            // request.
            if (bookId.isEmpty()) {
                return
            }
            // Fetches the book info first; a null or comic book returns without navigation, and
            // errors are dropped by the empty error handler.
            bindObservable(WRKotlinService.of(BookService::class.java).getBookInfo(bookId), { book ->
                if (book == null || BookHelper.isComicBook(book)) {
                    return@bindObservable
                }
                val from = BookDetailFrom.BookStore_Suggest_Word
                BookEntrance.gotoBookDetailFragment(this@SearchFragment, book,
                        BookDetailEntranceData(from, from.source.completeSource()))
            }, {
            })
        }

        override fun onSuggestPressClick(publisher: String?) {
            startFragment(createSearchFragmentForPublisher(publisher, SearchFrom.SEARCH_FROM_STORE, true, ""))
        }

        override fun onSuggestCategoryClick(detail: SuggestDetail, userInput: String?, keyword: String?,
                                            searchType: Int, categoryId: String) {
            // Sub-categories reopen this search fragment with the category filter, while top-level
            // categories open the dedicated category list.
            if (detail.isSubCategory) {
                startFragment(createSearchFragmentForCategory(detail.isSubCategory, keyword, searchType,
                        categoryId, SearchFrom.SEARCH_FROM_STORE))
            } else {
                startFragment(CategoryBookListFragment(categoryId))
            }
        }

        override fun onSuggestTagClick(userInput: String?, keyword: String?, searchType: Int) {
            startFragment(createSearchFragmentForTag(userInput, keyword, searchType, SearchFrom.SEARCH_FROM_STORE))
        }

        override fun onSuggestLectureClick(bookId: String, title: String?) {
        }
    }

    protected val mSearchEventCallback: SearchSuggestEvent.SearchEventCallback = object : SearchSuggestEvent.SearchEventCallback {
        override fun beforeSuggestListShow() {
            // Switches to the suggestion list before the handler fills it so the list is visible
            // once rows arrive.
            updatePage(PAGE_TYPE_STORE_SEARCH_RESULT_SUGGEST)
        }

        override fun onClickSearchTag(position: Int, item: SearchTag) {
            hideKeyBoard()
            KVLog.EInkLauncher.Bookstore_Search_Hot_Words_Touch.report()
            // The hot-word tag carries its own scheme, which is handled with a scale transition
            // after the keyboard is closed.
            SchemeScheme(context, this@SearchFragment, item.scheme, TransitionType.Scale).handle()
        }

        override fun onSuggestBookClick(suggestBook: SuggestBook) {
            val type = suggestBook.type
            hideKeyBoard()
            // Items carrying lecture info return here, after the keyboard has already been hidden.
            if (suggestBook.lectureInfo != null) {
                return
            }
            // Chat stories go to the detail page without the comic check; other types skip comics
            // and otherwise open the same detail page with the hot-search origin.
            if (type == BookHelper.BOOK_TYPE_CHATSTORY) {
                val data = BookDetailEntranceData(BookDetailFrom.BookStore_HotSearch,
                        OssSourceFrom.BookStore_HotSearch.completeSource())
                BookEntrance.gotoBookDetailFragment(this@SearchFragment, suggestBook, data)
            } else {
                if (BookHelper.isComicBook(suggestBook)) {
                    return
                }
                val data = BookDetailEntranceData(BookDetailFrom.BookStore_HotSearch,
                        OssSourceFrom.BookStore_HotSearch.completeSource())
                BookEntrance.gotoBookDetailFragment(this@SearchFragment, suggestBook, data)
            }
        }

        override fun onSuggestItemClick(detail: SuggestDetail, isLocalHistory: Boolean) {
            // Delegates to the open method so subclasses can change how suggestion picks are
            // handled.
            this@SearchFragment.onSuggestItemClick(detail, isLocalHistory)
        }

        override fun onGuestLikeItemMove() {}
    }

    /**
     * Builds a normal search whose input and keyword are both the author string, with the
     * remaining fields empty, and marks the page as a result page while showBottomTip keeps its
     * default of true.
     */
    protected constructor(author: String, searchFrom: SearchFrom) : this(searchFrom) {
        currentSearchItem = SuggestDetail(SuggestItemType.search_normal, 0, author, author, "", "", "", "", "", "", "", "")
        isResultPage = true
    }

    /**
     * Shared by the companion factories: the detail becomes the first search, run by render, and
     * the flag sets showBottomTip.
     */
    private constructor(suggestDetail: SuggestDetail, searchFrom: SearchFrom, isNotFoundTipsEnable: Boolean) : this(searchFrom) {
        currentSearchItem = suggestDetail
        isResultPage = true
        showBottomTip = isNotFoundTipsEnable
    }

    override fun subscribe(subscription: CompositeSubscription) {}

    /**
     * Each call replaces currentSearchItem, syncs the top bar, and sends a request whose result
     * goes to onSearchLoaded or onSearchError; load-more passes the adapter's max index so the
     * next page continues from it.
     */
    protected open fun doSearch(detail: SuggestDetail, isLoadMore: Boolean, hideLoading: Boolean = false,
                                storeType: Int = mStoreType) {
        // Only a fresh search that does not ask to hide loading shows the full-screen loading
        // state; load-more keeps the current list visible.
        if (!isLoadMore && !hideLoading) {
            updatePage(PAGE_TYPE_STORE_SEARCH_CONTENT_LOADING)
        }
        currentSearchItem = detail
        // Category and press searches show the raw user input, tags prefer showTitle, author-more
        // uses a fixed string and all others the keyword; for example a tag with an empty
        // showTitle and input "x" shows "x".
        val showTitle = when {
            detail.type == SuggestItemType.search_category ||
                    detail.type == SuggestItemType.search_press -> {
                detail.originalUserInput
            }
            detail.type == SuggestItemType.search_tag -> {
                detail.showTitle.takeUnless { it.isNullOrEmpty() } ?: detail.originalUserInput
            }
            detail.type == SuggestItemType.search_author_more -> {
                resources.getString(R.string.search_fragment_title_when_author_more)
            }
            else -> {
                detail.keyword
            }
        }

        // Publisher and category searches send their value as a filter and force searchType to 0;
        // for example a press detail with searchType 2 and press "P" sends filterType Publisher,
        // filter "P" and searchType 0.
        var filterType: Int = FilterType.NONE.value
        var filter: String? = ""
        var searchType = detail.searchType
        if(detail.type == SuggestItemType.search_press) {
            filterType = FilterType.Publisher.value
            filter = detail.press
            searchType = 0
        } else if (detail.type == SuggestItemType.search_category) {
            filterType = FilterType.CategoryId.value
            filter = detail.categoryId
            searchType = 0
        }

        updateTopbarSearchable(detail, showTitle ?: "")
        logSearch()

        // Author, press and category searches pass false so the failed-search state does not show
        // their keyword.
        val shouldShowKeywordWhenFailed = (detail.type != SuggestItemType.search_author
                && detail.type != SuggestItemType.search_press
                && detail.type != SuggestItemType.search_category)

        // Only normal keyword searches are saved to the search history that the suggest view shows
        // on empty input.
        if (detail.type == SuggestItemType.search_normal) {
            AccountSettingManager.getInstance().addSearchKeyword(showTitle ?: "")
        }

        // Requests pages of 20 items; showTitle is the text sent as the query, so for press and
        // category searches the user input is the query and the filter narrows it.
        val subscription = bindObservable(mSearchKeywordEventHandler.search(showTitle, detail.authorVid, detail.categoryId,
                detail.bookId, detail.type, searchType, 20,
                isLoadMore, currentBookMaxIdx, mSearchFrom, detail.fromBookId, detail.scope, storeType, filterType, filter ?: ""), object : Subscriber<SearchBookListForAdapter>() {
            override fun onCompleted() {
            }

            override fun onError(throwable: Throwable) {
                onSearchError(isLoadMore, throwable)
            }

            override fun onNext(list: SearchBookListForAdapter) {
                onSearchLoaded(isLoadMore, list, shouldShowKeywordWhenFailed, true)
                // the first page of a plain store search loads the next page right away
                if (!isLoadMore && mStoreType == 0 && detail.scope == 0
                        && filter == "" && filterType == FilterType.NONE.value
                        && list.isHasMore) {
                    // Goes through the adapter listener, which calls doSearch with isLoadMore true
                    // and the adapter's max index, so the second page appends instead of
                    // replacing.
                    mSearchBookListAdapter.listener?.onLoadMore()
                }
            }
        })
        // Clear comes before add: clearing afterwards would unsubscribe the request just started.
        mSearchSubscription.clear()
        mSearchSubscription.add(subscription)
    }

    /**
     * Paging cursor read from the adapter each time, so it tracks whatever the adapter last
     * received.
     */
    private val currentBookMaxIdx: Int
        get() = mSearchBookListAdapter.getMaxIdx()

    private fun initSearchBar() {
        mSearchBar.callback = object : WRSearchBar.SearchBarCallback {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {}

            // On suggest pages clearing shows the stored history; on every page the field regains
            // focus and the keyboard before the list is switched to the no-suggestion state.
            override fun onClearClick() {
                if (!this@SearchFragment.isResultPage) {
                    mSearchKeywordEventHandler.showSuggestKeywordView(AccountSettingManager.getInstance().getSearchKeyWords(), null, true, null)
                }
                if (!mSearchEditText.hasFocus()) {
                    mSearchEditText.requestFocus()
                    showKeyBoard()
                } else {
                    showKeyBoard()
                }
                updatePage(PAGE_TYPE_STORE_SEARCH_RESULT_NO_SUGGEST)
            }
        }
        mSearchEditText.setSingleLine()
        mSearchEditText.ellipsize = TextUtils.TruncateAt.END

        // Result pages for press and category name their keyword in the hint, other result pages
        // pick a hint by scope 1 to 4, and anything else falls back to the default search string.
        mSearchEditText.hint = if (isResultPage) {
            when (currentSearchItem.type) {
                SuggestItemType.search_press -> {
                    "搜索 " + currentSearchItem.keyword + " 的书籍"
                }
                SuggestItemType.search_category -> {
                    "搜索 " + currentSearchItem.keyword + " 的书籍"
                }
                else -> {
                    when (currentSearchItem.scope) {
                        1 -> {
                            "搜索听书"
                        }
                        2 -> {
                            "搜索公众号和视频"
                        }
                        3 -> {
                            "在待上架书籍中搜索"
                        }
                        4 -> {
                            "搜索公众号文章"
                        }
                        else -> {
                            getString(R.string.search)
                        }
                    }
                }
            }
        } else {
            getString(R.string.search)
        }
        val bundle = arguments
        val title = bundle?.getString(ARG_TITLE)
        // A title argument wins over both the computed hint and the per-store placeholder below.
        if (!title.isNullOrEmpty()) {
            mSearchEditText.hint = title
        } else {
            val storeSearchList = AccountSettingManager.getInstance().storeSearchData
            // The promoted placeholder for mStoreType is used only on suggest pages and only when
            // the account settings have one.
            if (storeSearchList != null && !isResultPage) {
                val storeSearchItem = storeSearchList.getStoreSearchData(mStoreType)
                if (storeSearchItem != null) {
                    val placeHolderSearchKey = storeSearchItem.text
                    mSearchEditText.hint = placeHolderSearchKey
                }
            }
        }

        mSearchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Only edits while focused react, so text set while the field is unfocused does
                // not start suggestions.
                if (mSearchEditText.hasFocus()) {
                    if (s.toString().trim().isEmpty()) {
                        // Emptying the field on a suggest page cancels the pending request and
                        // shows the history; result pages keep their list.
                        if (!this@SearchFragment.isResultPage) {
                            mSearchSubscription.clear()
                            mSearchKeywordEventHandler.showSuggestKeywordView(AccountSettingManager.getInstance().getSearchKeyWords(), null, true, null)
                        }
                    } else {
                        // Live suggestions run only for unscoped searches; scoped result pages
                        // wait for an explicit submit.
                        if (currentSearchItem.scope == 0) {
                            prepareSuggest(s.toString())
                        }
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        mSearchEditText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus && !this@SearchFragment.isResultPage) {
                val text = mSearchEditText.text.toString().trim()
                if (text.isEmpty()) {
                    mSearchKeywordEventHandler.showSuggestKeywordView(AccountSettingManager.getInstance().getSearchKeyWords(), null, true, null)
                }
            }
        }
        mSearchEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val content = mSearchEditText.text.toString().trim()
                if (content.isEmpty() && !this@SearchFragment.isResultPage) {
                    // empty input searches the promoted hint instead
                    val hintText = mSearchEditText.hint.toString()
                    if (!hintText.isBlank()) {
                        prepareSearch(hintText, false)
                        KVLog.EInkLauncher.Bookstore_Search_Promotion.report()
                    }
                } else {
                    prepareSearch(content, false)
                    KVLog.EInkLauncher.Bookstore_Search.report()
                }
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            false
        }
    }

    private fun logSearch() {
        if (isFirstTimeSearch) {
            isFirstTimeSearch = false
        }
    }

    /**
     * Blank text is ignored; result pages edit the current item in place so its type, scope and
     * filters carry over, while suggest pages start a new normal search that shows the last
     * suggestion on the result list.
     */
    private fun prepareSearch(txt: String, hideLoading: Boolean) {
        if (!txt.isBlank()) {
            hideKeyBoard()
            if (isResultPage) {
                currentSearchItem.originalUserInput = txt
                currentSearchItem.keyword = txt
            } else {
                currentSearchItem = SuggestDetail(SuggestItemType.search_normal, 0, txt, txt, "", "", "", "", "", "", "", "")
                currentSearchItem.isNeedShowLastSuggestDetailOnResultList = true
            }
            doSearch(currentSearchItem, false, hideLoading)
        }
    }

    /**
     * Suggestions reuse the result adapter through convertFromSuggestWords, with isSearch false so
     * an empty answer shows the no-suggestion state rather than the no-result page.
     */
    private fun prepareSuggest(keyword: String) {
        if (keyword.isNotEmpty()) {
            this@SearchFragment.bindObservable(mSearchKeywordEventHandler.suggest(keyword), object : Subscriber<SuggestList>() {
                override fun onCompleted() {
                }

                override fun onError(throwable: Throwable) {
                    onSearchError(false, throwable)
                }

                override fun onNext(suggestList: SuggestList) {
                    onSearchLoaded(false, SearchBookListForAdapter.convertFromSuggestWords(suggestList), true,
                            false)
                }
            }).also {
                // Same clear-then-add order as doSearch, so typing cancels any search or
                // suggestion still in flight.
                mSearchSubscription.clear()
                mSearchSubscription.add(it)
            }
        }
    }

    /**
     * Both lists lose the right-hand paging button, for states where neither list is on screen.
     */
    private fun removePagingButton() {
        mBottomBar.run {
            val pos = BottomBar.BottomBarButtonPosition.Right
            removePagingButtonToScrollView(mSearchBooksListView, pos)
            removePagingButtonToScrollView(mSearchSuggestListView, pos)
        }
    }

    override fun onCreateView(): View {
        // The root gets the id from the shared resource module before binding.
        mBaseView.id = com.tencent.calvaza.qr.R.id.bookstoresearch_page
        // Binding must come before any bound view field is read, which every later step of this
        // method does.
        WRKotlinKnife.bind(this, mBaseView)

        //init book tip view
        initBookTipView(mBaseView)

        // Touching the suggestion list hides the keyboard; returning false lets the list still
        // scroll and handle clicks.
        mSearchSuggestListView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                hideKeyBoard()
            }
            false
        }

        mSearchBooksListView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Starting a drag drops focus and the keyboard so the result list gets the full
                // screen.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    mSearchBar.clearFocus()
                    hideKeyBoard()
                }
            }

            // When needCheckTopDivider is set, a 1dp top divider shows once the list is off its
            // start, e.g. first item 0 with paddingTop 10 and child top 5 gives 10 - 5 = 5 > 0 and
            // the divider shows; at child top 10 it is hidden.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if(!needCheckTopDivider) return
                val firstItem = layoutManager.findFirstVisibleItemPosition()
                if(firstItem >= 0 && (firstItem != 0
                                || recyclerView.paddingTop - recyclerView.getChildAt(0).top > 0)) {
                    mSearchBooksListContainer.onlyShowTopDivider(0,0,
                            this@SearchFragment.dip(1), ContextCompat.getColor(context, com.tencent.qbar.R.color.divider))
                } else {
                    mSearchBooksListContainer.onlyShowTopDivider(0,0,
                            0, ContextCompat.getColor(context, com.tencent.qbar.R.color.divider))
                }
            }
        })
        mSearchBooksListView.layoutManager = layoutManager
        initSearchBar()
        // Focus waits for the enter animation and only happens when the bar is visible, since
        // updateTopbarSearchable hides it for tag and author searches.
        runAfterAnimation {
            if(mSearchBar.isShown) {
                mSearchEditText.requestFocus()
                showKeyBoard()
            }
        }

        // Setting the adapter here is its first access, so onInitSearchBookListAdapter runs now
        // and reads currentSearchItem as the constructor left it.
        mSearchBooksListView.adapter = mSearchBookListAdapter
        mBottomBar.addButton(BottomBarButton.generateBackButton(context) { onBackPressed() },
                BottomBar.BottomBarButtonPosition.Left)

        return mBaseView

    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the adapter releases the list's hold on it before the views are unbound.
        mSearchBooksListView.adapter = null
        SearchBookInfo.clearOuterBookChapterInfo()
        WRKotlinKnife.unBind(this)
    }

    override fun onExit() {
        hideKeyBoard()
        super.onExit()
    }

    protected open fun onInitSearchBookListAdapter(): SearchBookAdapter {
        // The config values are captured once from currentSearchItem when the adapter is built, so
        // later searches of another type keep the layout chosen at creation.
        return SearchBookAdapter(requireActivity(), object : SearchBookAdapter.Config {
            override var useLargeBook = currentSearchItem.type == SuggestItemType.search_author
            override var showDivider = true
            override var needShowSuggestions = true
            override var needShowAuthorInfo = true
            override var needShowHighlight = currentSearchItem.type != SuggestItemType.search_author
        }).also {
            it.listener = object : SearchBookAdapter.ActionListener {
                override fun onBookShow(view: View, info: SearchBook) {
                    if (mSearchFrom == SearchFrom.SEARCH_FROM_READING_AUTHOR) {
                        // Exposure is reported per book id on author pages only.
                        view.simpleExposure(key = info.bookId) {
                            BusLog.Author.exposureBook.report("writer_id:${currentSearchItem.authorVid}&book_id:${info.bookId}")
                        }
                    }
                }

                override fun onBookAddToShelf(info: SearchBook) {
                    if(mSearchFrom == SearchFrom.SEARCH_FROM_READING_AUTHOR) {
                        BusLog.Author.addToBookshelf.report("writer_id:${currentSearchItem.authorVid}&book_id:${info.bookId}")
                    }
                }

                override fun onBookClick(searchBookInfo: SearchBookInfo, index: Int) {
                    hideKeyBoard()
                    mClickSearchItm = true
                    // Logs the click with the current keyword, book id and list index before the
                    // listener opens the book.
                    WRKotlinService.of(StoreSearchService::class.java).logSearch(currentSearchItem.keyword, searchBookInfo.bookInfo.bookId, index)
                    mSearchOnClickListener.onBookClick(searchBookInfo, currentSearchItem.keyword)
                }

                override fun onSuggestClick(info: SearchBookInfo) {
                    hideKeyBoard()
                    mClickSearchItm = true
                    // Rows without record info, or whose record type SuggestTypeConverter cannot
                    // map, are ignored after the keyboard is hidden.
                    val recordInfo = info.recordInfo ?: return
                    val type = SuggestTypeConverter.convertSuggestType(recordInfo.recordType) ?: return

                    mSearchEventCallback.onSuggestItemClick(
                            SuggestDetail.convertFrom(recordInfo, type, recordInfo.word), false)
                }

                override fun onFollowButtonClick(user: User, itemView: BookStoreAuthorItemView) {
                    // The emitted code picks the action: 1 calls followUser, 2 unFollowUser and 4
                    // cancelMutualFollow, each refreshing the item's button when it emits; any
                    // other value does nothing.
                    FollowUIHelper.showFollowUser(user, context)
                            .subscribe {
                                when (it) {
                                    1 -> {
                                        bindObservable(FollowUIHelper.followUser(context, user)) {
                                            itemView.refreshFollowButton(user)
                                        }
                                    }
                                    2 -> {
                                        bindObservable(ServiceHolder.followService().unFollowUser(user)) {
                                            itemView.refreshFollowButton(user)
                                        }
                                    }
                                    4 -> {
                                        bindObservable(ServiceHolder.followService().cancelMutualFollow(user)) {
                                            itemView.refreshFollowButton(user)
                                        }
                                    }
                                }
                            }
                }

                override fun onItemClick(user: User) {
                }

                override fun onLoadMore() {
                    // Continues the current search from the adapter's max index; this is also how
                    // doSearch chains its second page.
                    doSearch(currentSearchItem, true)
                }

                override fun onClickAuthorBaike(authorIntro: AuthorIntro) {
                    val explorer = WebViewExplorer(authorIntro.link, authorIntro.author)
                    startFragment(explorer)
                }

                override fun onSuggestWordClick(word: String) {
                    onClickSuggestWord(word)
                    KVLog.EInkLauncher.Bookstore_Search_Prediction_Touch.report()
                }

                override fun onSeeMoreClick(searchBookInfo: SearchBookInfo) {
                    // Opens a new fragment limited to the clicked section's scope, keeping the
                    // keyword the suggestion handler last used.
                    val fragment = createSearchFragmentForSearchScope(mSearchKeywordEventHandler.currentKeyword, searchBookInfo.scope)
                    startFragment(fragment)
                }
            }
        }
    }

    protected fun onClickSuggestWord(word: String) {
        // Counts as a click for the abandoned-search log, then searches the word with the loading
        // state shown.
        mClickSearchItm = true
        prepareSearch(word, false)
    }

    protected open fun onInitSearchKeywordEvent(): SearchSuggestEvent {
        return SearchSuggestWithSuggestEvent(requireActivity(), mSearchSuggestListView,
                mSearchEventCallback)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back pops this fragment so popBackStack's abandoned-search logging also runs for the
        // hardware key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            popBackStack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Author result rows are redrawn on return, picking up state that may have changed on
        // other pages.
        if (currentSearchItem.type == SuggestItemType.search_author) {
            mSearchBookListAdapter.notifyDataSetChanged()
        }
    }

    override fun popBackStack() {
        super.popBackStack()
        // A keyword with no click on any result is logged with an empty book id and index -1.
        if (!mClickSearchItm && !currentSearchItem.keyword.isBlank()) {
            WRKotlinService.of(StoreSearchService::class.java).logSearch(currentSearchItem.keyword, "", -1)
        }
    }

    override fun render(refreshState: Int) {
        // The keyboard is hidden after the current frame and the layout redone so the list is
        // measured without it.
        if (QMUIKeyboardHelper.isKeyboardVisible(requireActivity())) {
            mBaseView.post {
                hideKeyBoard()
                mBaseView.requestLayout()
            }
        }
        // The preloaded search runs once per instance and never for category pages.
        if (isResultPage && !isImmediateSearched && currentSearchItem.type != SuggestItemType.search_category) {
            doSearch(currentSearchItem, false)
            isImmediateSearched = true
        }
    }

    fun setSearchOnclickListener(searchOnClickListener: SearchOnclickListener) {
        mSearchOnClickListener = searchOnClickListener
    }

    protected fun onSearchError(isLoadMore: Boolean, throwable: Throwable?) {
        // Load-more errors mark the load-more row; any other error replaces the page with the
        // retry view.
        WRLog.log(Log.DEBUG, TAG, "onLoadError:$throwable")
        if (isLoadMore) {
            updatePage(PAGE_TYPE_STORE_SEARCH_ERROR_LOAD_MORE)
        } else {
            updatePage(PAGE_TYPE_STORE_SEARCH_ERROR)
        }
    }

    protected fun onSearchLoaded(isLoadMore: Boolean,
                                 searchBookList: SearchBookListForAdapter, needShowSuggestions: Boolean,
                                 isSearch: Boolean) {
        // The adapter gets the handler's current keyword for highlighting; load-more appends,
        // otherwise the list is replaced and scrolled to the top.
        mSearchBookListAdapter.setData(searchBookList, isLoadMore, mSearchKeywordEventHandler.currentKeyword,
                needShowSuggestions, isSearch)
        if (scrollToTopAfterLoad && !isLoadMore) {
            mSearchBooksListView.scrollToPosition(0)
        }
        // Author lists count as results above one item and other lists above two; for example
        // three items in a normal search give RESULT, two give NO_RESULT, and two from a
        // suggestion give NO_SUGGEST.
        val emptyCount = if (searchBookList.currentSearchType == SuggestItemType.search_author) 1 else 2
        val page = if (mSearchBookListAdapter.itemCount > emptyCount)
            PAGE_TYPE_STORE_SEARCH_RESULT
        else
            if (isSearch) {
                PAGE_TYPE_STORE_SEARCH_NO_RESULT
            } else {
                PAGE_TYPE_STORE_SEARCH_RESULT_NO_SUGGEST
            }
        updatePage(page)
    }

    /**
     * Every method has an empty default, so a replacement listener overrides only the clicks it
     * needs.
     */
    interface SearchOnclickListener {
        fun onBookClick(searchBookInfo: SearchBookInfo, keyword: String?) {
        }

        fun onSuggestBookClick(bookId: String, title: String?, originUserInput: String?, isLocalHistory: Boolean) {

        }

        fun onSuggestAuthorClick(authorName: String?, authorVid: String?, avatar: String?) {

        }

        fun onSuggestPressClick(publisher: String?) {

        }

        fun onSuggestCategoryClick(detail: SuggestDetail, userInput: String?, keyword: String?, searchType: Int, categoryId: String) {

        }

        fun onSuggestTagClick(userInput: String?, keyword: String?, searchType: Int) {

        }

        fun onSuggestLectureClick(bookId: String, title: String?) {

        }
    }

    protected open fun onSuggestItemClick(detail: SuggestDetail, isLocalHistory: Boolean) {
        val type = detail.type
        hideKeyBoard()
        // Normal searches are marked to show the picked suggestion on the result list before they
        // run.
        if (type == SuggestItemType.search_normal) {
            detail.isNeedShowLastSuggestDetailOnResultList = true
        }
        // Book-like, category, tag, author, press and lecture picks go to the click listener;
        // every other type, history entries included, searches in place and is reported as a
        // history touch.
        when (type) {
            SuggestItemType.goto_book, SuggestItemType.search_chat_story, SuggestItemType.search_article_book -> {
                mSearchOnClickListener.onSuggestBookClick(detail.bookId, detail.keyword,
                        detail.originalUserInput, isLocalHistory)
            }
            SuggestItemType.goto_category -> {
                mSearchOnClickListener.onSuggestCategoryClick(detail, detail.originalUserInput,
                        detail.keyword, detail.searchType, detail.categoryId)
            }
            SuggestItemType.search_tag -> {
                mSearchOnClickListener.onSuggestTagClick(detail.originalUserInput, detail.keyword,
                        detail.searchType)
            }
            SuggestItemType.search_author -> {
                logSearch()
                mSearchOnClickListener.onSuggestAuthorClick(detail.keyword, detail.authorVid,
                        detail.avatar)
            }
            SuggestItemType.search_press -> {
                mSearchOnClickListener.onSuggestPressClick(detail.keyword)
            }
            SuggestItemType.search_lecture -> {
                mSearchOnClickListener.onSuggestLectureClick(detail.bookId, detail.keyword)
            }
            else -> {
                doSearch(detail, false)
                KVLog.EInkLauncher.Bookstore_Search_History_Touch.report()
            }
        }
    }

    protected open fun initBookTipView(baseView: View) {}

    private fun showBookNotFoundFooterView(show: Boolean) {
    }


    protected open fun updatePage(newPageType: Int) {
        // Changes are dropped once the fragment is detached, so late callbacks do not touch
        // released views.
        if (!isAttachedToActivity()) {
            return
        }
        if (pageType != newPageType) {
            pageType = newPageType
            // No results: the empty view with the no-result text replaces both lists and the
            // paging buttons.
            if (newPageType == PAGE_TYPE_STORE_SEARCH_NO_RESULT) {
                mEmptyView.show(getString(R.string.bookstore_search_no_result), null)
                mSearchBooksListContainer.visibility = View.GONE
                mSearchSuggestListView.visibility = View.GONE
                removePagingButton()
                // The footer is offered only outside review writing, when tips are on and the
                // adapter holds only outer books.
                if (mSearchFrom != SearchFrom.SEARCH_FROM_WRITE_REVIEW
                        && showBottomTip) {
                    showBookNotFoundFooterView(mSearchBookListAdapter.itemCount > 0 && mSearchBookListAdapter.isAllOuterBook())
                } else {
                    showBookNotFoundFooterView(false)
                }

            } else if (newPageType == PAGE_TYPE_STORE_SEARCH_RESULT) {
                // Results: the book list and its paging button show while the suggestion list and
                // empty view hide.
                mSearchBooksListContainer.visibility = View.VISIBLE
                mBottomBar.addPagingButtonToScrollView(mSearchBooksListView)

                if (mSearchFrom != SearchFrom.SEARCH_FROM_WRITE_REVIEW
                        && showBottomTip) {
                    showBookNotFoundFooterView(mSearchBookListAdapter.itemCount > 0
                            && mSearchBookListAdapter.isAllOuterBook())
                } else {
                    showBookNotFoundFooterView(false)
                }
                mSearchSuggestListView.visibility = View.GONE
                mEmptyView.visibility = View.GONE
            } else if (newPageType == PAGE_TYPE_STORE_SEARCH_RESULT_SUGGEST) {
                // The two suggestion states share the same layout; they differ only in how
                // onSearchLoaded and the callbacks choose them.
                mSearchSuggestListView.visibility = View.VISIBLE
                mBottomBar.addPagingButtonToScrollView(mSearchSuggestListView)
                mSearchBooksListContainer.visibility = View.GONE
                showBookNotFoundFooterView(false)
                mEmptyView.visibility = View.GONE
            } else if (newPageType == PAGE_TYPE_STORE_SEARCH_RESULT_NO_SUGGEST) {
                mSearchSuggestListView.visibility = View.VISIBLE
                mBottomBar.addPagingButtonToScrollView(mSearchSuggestListView)
                mSearchBooksListContainer.visibility = View.GONE
                showBookNotFoundFooterView(false)
                mEmptyView.visibility = View.GONE
            } else if (newPageType == PAGE_TYPE_STORE_SEARCH_ERROR) {
                val errorMsg = getString(com.tencent.calvaza.qr.R.string.load_error)
                val actionStr = getString(com.tencent.calvaza.qr.R.string.tryagain)
                // Retry reruns currentSearchItem as a fresh search, which shows the loading state
                // again.
                showEmptyView(errorMsg, actionStr, View.OnClickListener { doSearch(currentSearchItem, false) })
                removePagingButton()
            } else if (newPageType == PAGE_TYPE_STORE_SEARCH_ERROR_LOAD_MORE) {
                // Because repeats are skipped, a second load-more error in a row leaves the row as
                // the first one set it.
                val loadMoreView = WRUIUtil.findLoadMoreView(mSearchBooksListView)
                loadMoreView?.showError(true)
            } else if (newPageType == PAGE_TYPE_STORE_SEARCH_CONTENT_LOADING) {
                mSearchSuggestListView.visibility = View.GONE
                mSearchBooksListContainer.visibility = View.GONE
                removePagingButton()
                showBookNotFoundFooterView(false)
                // Loading hides both lists and their paging buttons and shows the empty view in
                // its loading form.
                mEmptyView.show(true)
            }
        }
    }

    protected fun showEmptyView(titleText: String, buttonText: String, buttonOnClickListener: View.OnClickListener) {
        // Non-loading empty view with a title and one action button.
        mEmptyView.show(false, titleText, null, buttonText, buttonOnClickListener)
    }

    protected fun updateTopbarSearchable(detail: SuggestDetail, showText: String) {
        // Tag, author, author-more and associated-tag searches hide the whole bar; other types
        // copy the shown title into the field.
        if (detail.type != SuggestItemType.search_tag
                && detail.type != SuggestItemType.search_author
                && detail.type != SuggestItemType.search_author_more && detail.type != SuggestItemType.search_associate_tag) {
            // Equal text is left alone, so the field's TextWatcher is not fired and no suggestion
            // request starts.
            if (mSearchEditText.text.toString() == showText) {
                return
            }
            val textLength = showText.length
            // An empty title keeps what the user typed; otherwise the cursor moves to the end of
            // the new text.
            if (textLength > 0) {
                mSearchEditText.setText(showText)
                mSearchEditText.text.let {
                    if (!it.isNullOrEmpty()) {
                        mSearchEditText.setSelection(mSearchEditText.text.length)
                    }
                }
            }
        } else {
            mSearchBar.visibility = View.GONE
        }
    }

    private fun showBookSubscribeDialog(bookTitle: String?, bookAuthor: String?) {
        // Builds an input dialog prefilled with the title and author, null values becoming empty
        // strings.
        val builder = WRSpecInputDialogBuilder(context, BookSubscribeDialogBuilder(bookTitle ?: "", bookAuthor ?: ""))
        builder.setTitle(R.string.bookstore_search_not_found_title)

        builder.addAction(com.tencent.calvaza.qr.R.string.cancel) { dialog, _ -> dialog.dismiss() }
        val subscribeAction = QMUIDialogAction(context, R.string.commit_with_space) { dialog, _ ->
            val bookTitleView = dialog.findViewById<EditText>(com.tencent.calvaza.qr.R.id.dialog_input_book_title_id)
            val bookAuthorView = dialog.findViewById<EditText>(com.tencent.calvaza.qr.R.id.dialog_input_book_author_id)
            val bookTitle = bookTitleView?.text.toString()
            val bookAuthor = bookAuthorView?.text?.toString()?:""
            val tipDialog = QMUITipDialog.Builder(context)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create()
            tipDialog.show()
            // A loading tip shows during the request, and both dialogs close when it emits.
            bindObservable(WRKotlinService.of(BookService::class.java).NotFound(bookTitle, bookAuthor)) {
                tipDialog.dismiss()
                dialog.dismiss()
            }
        }
        builder.addAction(subscribeAction)

        val dialog = builder.create()
        val bookTitleView = dialog.findViewById<EditText>(com.tencent.calvaza.qr.R.id.dialog_input_book_title_id)
        // Submit starts enabled only when the prefilled title is non-blank, and the watcher below
        // updates it as the title field changes.
        subscribeAction.isEnabled = !bookTitle?.trim().isNullOrBlank()
        bookTitleView?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                subscribeAction.isEnabled = s.toString().isNotBlank()
            }
        })
        dialog.show()
    }
}
