/*
 * Shows one store ranking as a paged list of books, with a back button and paging buttons in the
 * bottom bar. initDataSource looks up the category by id, and selectCategory either uses the books
 * already on that category or syncs the first 50. renderBooks drops network novels and sold-out
 * books and hands the rest to RankListAdapter, and loadMore appends pages of 20 when the adapter
 * asks for them. For the rankings that onlyLoad50 names, both paths cap the list at 50 books and
 * turn off further loading. mCurrentCategory is set in selectCategory and read by loadMore and
 * reload, so both depend on a category having been selected first.
 */
package com.tencent.calvaza.store.fragment

import android.content.res.Resources
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.store.adapter.RankListAdapter
import com.tencent.calvaza.store.service.StoreService
import com.tencent.calvaza.store.view.WRPagingLinearLayoutManager
import com.tencent.calvaza.storeservice.domain.BookIntegration
import com.tencent.calvaza.topstatusbar.itemview.TopStatusItemType
import com.tencent.calvaza.topstatusbar.watch.TopStatusActionWatcher
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.WRRecyclerView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.ui.emptyView.EmptyPresenter
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.recyclerview.NoBlinkItemAnimator
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRReadBookHelper
import moai.core.watcher.Watchers
import rx.Observable

/**
 * scrollToBookId is used once, on the first non-empty render; storeType is only passed on to the
 * adapter.
 */
class RankListFragment(
        private val categoryId: String, private var scrollToBookId: String? = "", private val storeType: Int = -1): CalvaZaFragment(), EmptyPresenter, NetworkChangedWatcher {

    /**
     * Keeps later renders, such as after reload, from jumping back to scrollToBookId.
     */
    private var hasScrollToBook = false

    /**
     * Null until selectCategory runs; loadMore does nothing while it is null.
     */
    private var mCurrentCategory: Category? = null

    private lateinit var mRootView: ViewGroup

    private val mRecyclerView: WRRecyclerView by bindView(R.id.recyclerView)
    private val mLayoutManager: WRPagingLinearLayoutManager by lazy { WRPagingLinearLayoutManager(context) }
    private val mEmptyView: EmptyView by bindView(R.id.emptyView)
    private val mBottomBar: BottomBar by bindView(R.id.bottom_bar)

    private val mAdapter: RankListAdapter by lazy { RankListAdapter(storeType)}


    /**
     * Holds zero or one category, because initDataSource wraps a single lookup result.
     */
    private var mCategories: List<Category> = ArrayList()


    // 这几个榜单最多只展示前50本
    private fun onlyLoad50(category: Category) =
            category.categoryId == "rising"
                    || category.categoryId == "newbook"
                    || category.categoryId == "general_novel_rising"

    private fun loadMore() {
        val category = mCurrentCategory
        if (category != null) {
            bindObservable(WRKotlinService.of(StoreService::class.java)
                    .loadMoreRankList(category, 20),
                    {
                        // Filtering happens before the 50 cap, so hidden books do not count toward
                        // it.
                        val books = it.first
                                .filter {
                                    !BookHelper.isNetworkNovel(it)
                                            && !BookHelper.isSoldOut(it)
                                }.filterIsInstance<BookIntegration>()
                        val hasMore = it.second
                        mAdapter.loadFailed = false
                        val isInFiltered50Rank = onlyLoad50(category)
                        var index = 0
                        var inFiltered50RangeOverflow = false
                        val finalBooks = ArrayList<BookIntegration>()
                        if (isInFiltered50Rank) {
                            // Example: the adapter holds 45 books and 8 survive filtering, so 53
                            // >= 50 marks overflow; the loop adds 5 and the adapter is told there
                            // is no more.
                            inFiltered50RangeOverflow = mAdapter.bookListCount + books.size >= 50
                        }
                        for (book in books) {
                            // If the adapter already holds 50 or more, the bound is zero or below
                            // and nothing is added.
                            if (isInFiltered50Rank && index >= 50 - mAdapter.bookListCount) {
                                break
                            }
                            finalBooks.add(book)
                            index++
                        }
                        mAdapter.acceptMoreData(finalBooks,
                                !inFiltered50RangeOverflow && hasMore)
                    }, {
                        WRLog.log(Log.ERROR, TAG, "error loadMore()", it)
                        // Sets the flag before notifying, so the load-more row rebinds in its
                        // failed state.
                        mAdapter.loadFailed = true
                        mAdapter.notifyItemChanged(mAdapter.loadMorePos)
                    })
        }
    }
    private fun selectCategory(category: Category) {
        mCurrentCategory = category
        // With no cached books, the sync result is only the hasMore flag; renderBooks still reads
        // the books from the category itself.
        val books = category.books
        if (books == null || books.isEmpty()) {
            bindObservable(WRKotlinService.of(StoreService::class.java)
                    .syncRankListBooks(category, 50),
                    {
                        renderBooks(category, it)
                    }, {
                        WRLog.log(Log.ERROR, TAG, "error selectCategory()", it)
                        mRecyclerView?.visibility = View.GONE
                        showErrorView()
                    })
        } else {
            // Example: 30 cached books with totalCount 100 gives hasMore true.
            val hasMore = books.size < category.totalCount
            renderBooks(category, hasMore)
        }
    }

    private fun renderBooks(category: Category, hasMore: Boolean) {
        val filteredBooks = (category.books ?: emptyList())
                .filter { !BookHelper.isNetworkNovel(it) && !BookHelper.isSoldOut(it) }
        val isInFiltered50Rank = onlyLoad50(category)
        // True when a capped ranking already has 50 filtered books; it then turns off loading more
        // even if hasMore is true.
        val shouldLoadMore = isInFiltered50Rank && filteredBooks.size >= 50
        var index = 0
        val booksInLimit = filteredBooks

                .filter {
                    if (isInFiltered50Rank) {
                        // Keeps indexes 0 to 49, so 60 filtered books in a capped ranking become
                        // 50.
                        index++ < 50
                    } else true
                }

        if (booksInLimit.isNotEmpty()) {
            // Items that are not BookIntegration are dropped here, after the 50 cap is applied.
            val books = booksInLimit.filterIsInstance<BookIntegration>()
            mAdapter.setData(category, books, !shouldLoadMore && hasMore)
            mRecyclerView?.visibility = View.VISIBLE
            if (!hasScrollToBook && !scrollToBookId.isNullOrEmpty()) {
                hasScrollToBook = true
                val scrollPosition = mAdapter.getBookPosition(scrollToBookId)
                // -1 means the book is not in the adapter, so the list stays at the top.
                if (scrollPosition != -1) {
                    mRecyclerView.scrollToPosition(scrollPosition)
                }
            }
            hideEmptyView()
        } else {
            mRecyclerView?.visibility = View.GONE
            showEmpty()
        }
    }

    override val emptyTitle: String
        get() {
            // An empty list reads as no content when online and as a network error when offline.
            return if (NetworkUtil.isNetworkConnected())
                "暂无内容"
            else resources.getString(com.tencent.calvaza.qr.R.string.network_invalid)
        }

    /**
     * The setter ignores its value; the getter always returns the bound view.
     */
    override var emptyView: EmptyView?
        get() = mEmptyView
        set(value) {

        }

    /**
     * Same pattern: resources always come from the current context.
     */
    override var resourcesFetcher: Resources
        get() = context.resources
        set(value) {

        }

    override fun initDataSource() {
        // The lookup runs inside the observable, and map turns a null result into an empty list.
        bindObservable(Observable.fromCallable {
            WRKotlinService.of(StoreService::class.java).getCategoryById(categoryId)
        }.map {
            val categories = arrayListOf<Category>()
            it?.let {
                categories.add(it)
            }
            categories
        }, {
                    mCategories = it
                    // Prefers the requested id and falls back to the first category if that id is
                    // not found.
                    val category = mCategories.find { it.categoryId == categoryId }
                    if (category != null) {
                        selectCategory(category)
                    } else{
                        if (mCategories.isNotEmpty()) {
                            selectCategory(mCategories[0])
                        }
                    }
                }, {
                    WRLog.log(Log.ERROR, TAG, "error initBookListDataSource()", it)

                    // A failed lookup shows the empty view, and no category is selected.
                    showEmpty()
                })
    }

    override fun onCreateView(): View {
        val mInflater = LayoutInflater.from(activity)
        mRootView = mInflater.inflate(R.layout.simple_recyclerview_fragment, null) as ViewGroup
        // Must run before mRecyclerView, mEmptyView or mBottomBar are used below.
        WRKotlinKnife.bind(this, mRootView)

        mRecyclerView.layoutManager = mLayoutManager
        mRecyclerView.itemAnimator = NoBlinkItemAnimator()

        // A click opens the reader for the clicked book through WRReadBookHelper's callback.
        mAdapter.onItemClick = { book ->
            WRReadBookHelper.ReadBook(this, book, {
                startActivity(ReaderFragmentActivity.createIntentForReadBook(context, it.bookId))
            })
        }

        // The adapter calls this when it needs the next page of 20.
        mAdapter.doLoadMore = { loadMore() }

        mRecyclerView.adapter = mAdapter
        // The loading state stays until renderBooks or an error callback replaces it.
        showLoading()

        mBottomBar?.visibility = View.VISIBLE
        mBottomBar.run {
            addButton(BottomBarButton.generateBackButton(context) { popBackStack() }, BottomBar.BottomBarButtonPosition.Left)
            // The paging buttons scroll mRecyclerView.
            addPagingButtonToScrollView(mRecyclerView)
        }

        return mRootView
    }

    override fun onNetworkChanged(isConnected: Boolean, isWifi: Boolean, isMobile: Boolean) {
        // Refetches only while the empty view is showing, so a list that is already visible is not
        // reloaded.
        if (isConnected && mEmptyView.isShowing) {
            reload()
        }
    }

    override fun reload() {
        if (NetworkUtil.isNetworkConnected()) {
            // Re-runs selectCategory, which uses cached books if the category has any and
            // otherwise syncs again.
            selectCategory(mCurrentCategory!!)
        } else {
            showErrorView()
            // When offline, it also fires the Wi-Fi status item's click through the watcher.
            Watchers.of(TopStatusActionWatcher::class.java)
                    .clickItem(TopStatusItemType.WifiItem)
        }
    }


    companion object {
        private const val TAG = "RankListFragment"
        /**
         * Opens a new RankListFragment only when the caller's activity is a
         * CalvaZaFragmentActivity and the caller is not already showing this category. A null
         * fragment has no activity, so nothing happens.
         */
        fun handleSchemeJump(fragment: CalvaZaFragment?, categoryId: String, storeType: Int) {
            val from = fragment?.activity
            if (from is CalvaZaFragmentActivity) {
                if (fragment !is RankListFragment
                        || fragment.categoryId != categoryId) {
                    fragment?.startFragment(RankListFragment(categoryId, storeType = storeType))
                }
            }
        }
    }
}
