/*
 * Shows the user's paid book history as a list that loads more pages on demand, and lets the user
 * search those records offline. The base list fragment calls loadBookList and passes the returned
 * count to loadDataSuccess or loadDataFailed. Those two switch the empty view and whether the
 * search bar is enabled. doSearch passes the query to a dispatcher whose search wraps
 * loadAndSearch in an Observable. loadAndSearch fills a one-time cache from a cursor and matches
 * each record, then onSearched puts a result adapter on the shared list view. Leaving search mode
 * or clearing the text puts booksAdapter back.
 */
package com.tencent.calvaza.account.fragment

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.common.collect.Lists
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.BuyBookHistoryIntegration
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.cursor.BookPaidHistoriesListCursor
import com.tencent.calvaza.pay.cursor.BookPaidHistoryAdapter
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.search.LocalSearchHelper
import com.tencent.calvaza.search.LocalSearchResultItem
import com.tencent.calvaza.search.SearchPresenter
import com.tencent.calvaza.search.SearchPresenter.FragmentInf
import com.tencent.calvaza.store.adapter.AbstractSearchCursorAdapter
import com.tencent.calvaza.store.cursor.BookListViewHelper
import com.tencent.calvaza.storeSearch.view.SearchBookResultListItem
import com.tencent.calvaza.ui.BaseLoadMoreBookListFragment
import com.tencent.calvaza.ui.CommonSearchScrollLayout
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.topbar.WRImageButton
import com.tencent.calvaza.ui.bindView
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.user.friend.fragment.SearchDispatcher
import com.tencent.calvaza.user.friend.fragment.SearchDispatcher.SearchResult
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.book.BookEntrance
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.book.detail.model.BookDetailEntranceData

import rx.Observable

class BookPaidHistoryFragment : BaseLoadMoreBookListFragment<BuyBookHistoryIntegration>(), FragmentInf {

    /**
     * Created on first use with this fragment as its host. It tracks search mode and gets the
     * first chance to handle back presses.
     */
    private val mSearchPresenter: SearchPresenter by lazy { SearchPresenter(this) }

    /**
     * One dispatcher per fragment, so the cached history it loads is reused by every later search.
     */
    private val mSearchDispatcher: BuyBookHistorySearchDispatcher by lazy { BuyBookHistorySearchDispatcher() }

    private val mSearchScrollLayout by bindView<CommonSearchScrollLayout>(R.id.books_search_scrolllayout)

    /**
     * Must be assigned before onSearchModeChanged runs, because reading a lateinit property that
     * is still unset throws.
     */
    private lateinit var topBarBackButton: WRImageButton

    /**
     * Uses the FragmentInf implementation explicitly, so the fragment's top bar comes from the
     * search interface.
     */
    override val topBar: TopBar?
        get() = super<FragmentInf>.topBar

    override fun getTitleText(): CharSequence? {
        return resources.getString(R.string.pay_balance_bought_book_history)
    }

    override fun onCreateView(): View? {
        val view = super.onCreateView()
        // 不能下拉刷新
        mSearchScrollLayout.setEnableOverPull(false)
        // A tap on the search bar only asks the presenter to enter search mode; the UI switch
        // happens later in onSearchModeChanged.
        mSearchScrollLayout.setActionListener(object : CommonSearchScrollLayout.ActionListener {
            override fun onSearchBarClick() {
                mSearchPresenter.setSearchMode(true)
            }
        })
        return view
    }

    override fun onTopBarClick() {
        // Scrolling to the top only applies to the full list. The post defers the scroll until the
        // list view handles its next queued message.
        if (!mSearchPresenter.isInSearchMode) {
            mBooksListView.post {
                mBooksListView.smoothScrollToPosition(0)
            }
        }
    }

    override fun onBackPressed() {
        // The presenter may consume the back press, for example to leave search mode. Only when it
        // returns false does the fragment handle back normally.
        if (mSearchPresenter.onBackClick()) {
            return
        }

        super.onBackPressed()
    }

    override fun initBookAdapter(): AbstractSearchCursorAdapter<BuyBookHistoryIntegration> {
        return BookPaidHistoryAdapter(this, object : AbstractSearchCursorAdapter.ActionListener {
            override fun loadMore() {
                // true asks the base fragment for the next page instead of reloading from the
                // start.
                loadData(true)
            }
        })
    }

    override fun initBookListDataSource() {
        super.initBookListDataSource()
        // With no records loaded, the search bar is disabled. If booksAdapter is null the
        // comparison is false and the bar keeps its state.
        if (booksAdapter?.dataCount == 0) {
            mSearchScrollLayout.setEnabled(false)
        }
        mBooksListView.id = R.id.bookpaid_history_page
    }

    override fun loadBookList(isLoadMore: Boolean): Observable<Int> {
        return WRKotlinService.of(PayService::class.java).loadBookPaidHistories0(isLoadMore)
    }

    override fun loadDataSuccess(result: Int) {
        // A count of 0 means no purchases, so the empty hint replaces the list and search is
        // turned off. Any other count turns search on.
        if (result == 0) {
            val noDataHint = getString(R.string.pay_buy_book_empty)
            showEmptyView(noDataHint, null, null)
            mSearchScrollLayout.setEnabled(false)
        } else {
            mSearchScrollLayout.setEnabled(true)
        }
    }

    override fun loadDataFailed(result: Int) {
        // The error view with a retry button appears only when result is 0. Retrying reloads from
        // the first page because loadData gets false.
        if (result == 0) {
            val errorHint = getString(R.string.load_error)
            val labelTryAgain = getString(R.string.tryagain)
            showEmptyView(errorHint, labelTryAgain, View.OnClickListener {
                WRLog.log(3, TAG, "initBookPaidHistoryDataSource try again")
                loadData(false)
            })
        }
    }

    override fun onSearchTextEmpty() {
        // Clearing the query brings back the full history adapter in place of any search results.
        mEmptyView.visibility = View.GONE
        mBooksListView.visibility = View.VISIBLE
        mBooksListView.adapter = booksAdapter
    }

    override fun onSearchModeChanged(inSearchMode: Boolean) {
        // Entering search ends any refresh in progress and hides the back button. Leaving search
        // undoes the result view and shows the back button again. In both cases the search bar is
        // enabled only outside search mode.
        if (inSearchMode) {
            mSearchScrollLayout.finishRefresh()
            topBarBackButton.visibility = View.GONE
        } else {
            mEmptyView.visibility = View.GONE
            mBooksListView.visibility = View.VISIBLE
            mBooksListView.adapter = booksAdapter
            topBarBackButton.visibility = View.VISIBLE
        }

        mSearchScrollLayout.setEnabled(!inSearchMode)
    }

    override fun onStop() {
        super.onStop()
        hideKeyBoard()
    }

    override fun doSearch(s: CharSequence) {
        // The search is logged before the query is queued with the dispatcher.
        OsslogCollect.logReport(OsslogDefine.Profile.UserProfile_Account_Buy_Book_Search)
        mSearchDispatcher.addSearch(s.toString())
    }

    override fun requestShowKeyBoard() {
        showKeyBoard()
    }

    override fun requestHideKeyBoard() {
        hideKeyBoard()
    }

    override fun canLoadDataWhenInit(): Boolean {
        // true lets the base fragment start loading the first page as soon as it is set up.
        return true
    }

    override fun getContentLayout(): Int {
        return R.layout.booklist_searchable_fragment
    }

    /**
     * Lists search matches using the same normal book-list row layout as the main list.
     */
    internal inner class SearchResultAdapter(data: List<LocalSearchResultItem<BuyBookHistoryIntegration>>) : RecyclerView.Adapter<VH>() {
        private var mData: List<LocalSearchResultItem<BuyBookHistoryIntegration>>? = null

        init {
            setData(data)
        }

        fun getData(): List<LocalSearchResultItem<BuyBookHistoryIntegration>>? {
            return mData
        }

        fun setData(data: List<LocalSearchResultItem<BuyBookHistoryIntegration>>?) {
            // Replaces the whole list and redraws every row.
            this.mData = data
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            // Passing a null view makes the helper build a new row from parent. onBindViewHolder
            // fills it in later.
            val view = BookListViewHelper.bindBookItemData(null, parent, null,
                    null, BookListViewHelper.BookItemViewType.ITEM_BOOKLIST_NORMAL)
            return VH(view)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            // Rows are bound only when the created view is a SearchBookResultListItem; any other
            // view stays empty.
            if (holder.itemView is SearchBookResultListItem) {
                val book = mData!![position].data.buyBookHistory.book
                BookListViewHelper.bindBookItemData(holder.itemView, null, book, View.OnClickListener {
                    // The keyboard is hidden before the book detail page opens with PayRecord as
                    // its source.
                    hideKeyBoard()
                    BookEntrance.gotoBookDetailFragment(this@BookPaidHistoryFragment, book, BookDetailEntranceData(BookDetailFrom.PayRecord))
                }, BookListViewHelper.BookItemViewType.ITEM_BOOKLIST_NORMAL)
            }
        }

        override fun getItemCount(): Int {
            return mData!!.size
        }
    }

    internal inner class BuyBookHistorySearchDispatcher : SearchDispatcher<LocalSearchResultItem<BuyBookHistoryIntegration>>() {
        private var mSearchResultAdapter: RecyclerView.Adapter<*>? = null

        private val bookHisForSearch = ArrayList<BuyBookHistoryIntegration>()

        override fun onSearched(result: SearchResult<LocalSearchResultItem<BuyBookHistoryIntegration>>) {
            // With no matches, the list is hidden and a no-result message is shown. The current
            // result adapter is kept for the next search.
            if (result.result.size == 0) {
                mBooksListView.visibility = View.GONE
                mEmptyView.show(context.resources.getString(R.string.search_book_no_result), null)
                return
            }
            // An existing SearchResultAdapter is reused and given the new data; a new one is
            // created only on the first search.
            mSearchResultAdapter = (mSearchResultAdapter?.takeIf {
                it is SearchResultAdapter
            } as? SearchResultAdapter)?.apply {
                setData(result.result)
            } ?: SearchResultAdapter(result.result)
            mEmptyView.visibility = View.GONE
            mBooksListView.visibility = View.VISIBLE
            mBooksListView.adapter = mSearchResultAdapter
        }

        fun loadAndSearch(searchKey: String): SearchResult<LocalSearchResultItem<BuyBookHistoryIntegration>> {
            // Fills the cache on the first call only.
            load()

            val result = Lists.newArrayList<LocalSearchResultItem<BuyBookHistoryIntegration>>()

            // 作者、书、review 都可以搜索到
            bookHisForSearch.forEachIndexed { index, buyBookHistoryIntegration ->
                var data: LocalSearchResultItem<BuyBookHistoryIntegration>? = null
                val book = buyBookHistoryIntegration.buyBookHistory.book
                // Type 1 records match the book title, the author and the romanized form of each.
                // Other records match the book title and its romanized form against the review
                // author's name. The review title is added only when reviewIds is null or has at
                // most one entry. Empty parts are dropped and the rest joined with the link mark,
                // with no romanized second field. Example: three reviewIds gives the author name
                // alone. A record that is not type 1 and has a null reviewPayRecord never matches.
                if (buyBookHistoryIntegration.buyBookHistory.type == 1) {
                    data = LocalSearchHelper.search(index, searchKey, book.title, UserHelper.mandarinRomanization(book.title), book.author, UserHelper.mandarinRomanization(book.author), buyBookHistoryIntegration)
                } else {
                    buyBookHistoryIntegration.buyBookHistory.reviewPayRecord?.also {
                        val key = mutableListOf(it.author?.name ?: "")
                        if (it.reviewIds == null || it.reviewIds.size <= 1) {
                            key.add(it.title)
                        }

                        data = LocalSearchHelper.search(index, searchKey, book.title, UserHelper.mandarinRomanization(book.title),
                                key.filter { it.isNotEmpty() }.joinToString(context.resources.getString(R.string.common_link_mark)), "", buyBookHistoryIntegration)
                    }
                }
                // Only records that produced a search item go into the result.
                data?.also { result.add(it) }
            }

            // The sort uses LocalSearchResultItem's own comparison.
            result.sort()

            return SearchResult(searchKey, result)
        }

        /**
         * 加载购书记录，已加载过则跳过
         */
        private fun load() {
            // The cache is skipped once it holds anything. If the first load finds no records, the
            // next search loads again.
            if (bookHisForSearch.size > 0) {
                return
            }

            val cursor = BookPaidHistoriesListCursor()
            // refreshSync runs on whichever thread subscribes to the search Observable. Null items
            // are skipped, and the cursor is closed once its rows are copied.
            cursor.refreshSync()
            for (i in 0 until cursor.count) {
                cursor.getItem(i)?.also { bookHisForSearch.add(it) }
            }
            cursor.close()
        }

        override fun search(target: String): Observable<SearchResult<LocalSearchResultItem<BuyBookHistoryIntegration>>> {
            // fromCallable runs nothing until subscription, and any exception from loadAndSearch
            // reaches the subscriber as an error.
            return Observable.fromCallable {
                loadAndSearch(target  )
            }
        }
    }
}
