/*
 * Base fragment for book list screens: it inflates the layout, binds the list, empty view and
 * bottom bar, then hands control to subclasses through initBookListDataSource and loadData.
 * onCreateView fixes the order: views are bound first, then the data source is created, then the
 * first load runs if canLoadDataWhenInit allows. The empty view doubles as the loading and
 * network-error screen, and the list is hidden while it shows unless
 * needHideListViewWhenLoadingOrError returns false.
 */
package com.tencent.calvaza.ui.booklist

import android.content.Context
import android.content.res.Resources
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.store.adapter.AbstractSearchCursorAdapter
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.topstatusbar.itemview.TopStatusItemType
import com.tencent.calvaza.topstatusbar.watch.TopStatusActionWatcher
import com.tencent.calvaza.ui.base.MatchParentLinearLayoutManager
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.WRRecyclerView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.ui.emptyView.EmptyPresenter
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.LoadMoreItemView
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRUIUtil
import moai.concurrent.Threads
import moai.core.watcher.Watchers
import rx.functions.Action0

/**
 * 书本列表基类
 */
abstract class BaseBookListFragment<T> : CalvaZaFragment(), EmptyPresenter {
    /**
     * Only this adapter is closed in onDestroy and refreshed by refreshData; subclasses that
     * attach a different adapter to the list leave it null.
     */
    protected var booksAdapter: AbstractSearchCursorAdapter<T>? = null
    /**
     * These lazy view lookups work only after WRKotlinKnife.bind in onCreateView and until unBind
     * in onDestroy.
     */
    protected val mBooksRecyclerView: WRRecyclerView by bindView(R.id.books_recyclerView)
    protected val mEmptyView: EmptyView by bindView(R.id.booklist_empty_view)
    protected val mBottomBar: BottomBar by bindView(R.id.bottom_bar)

    abstract fun loadData(isLoadMore: Boolean)
    protected open fun needHideListViewWhenLoadingOrError(): Boolean {
        return true
    }
    abstract fun initBookListDataSource()
    open fun canLoadDataWhenInit(): Boolean {
        return true
    }

    protected open fun getContentLayout(): Int {
        return R.layout.booklist_fragment
    }

    protected open fun getTitleText(): CharSequence? {
        return null
    }

    override fun onCreateView(): View {
        val view = LayoutInflater.from(activity)
            .inflate(getContentLayout(), null)
        // Binding must come before any use of the views below, and initBookListDataSource runs
        // before loadData so the first load finds the adapter in place.
        WRKotlinKnife.bind(this, view)
        mBooksRecyclerView.layoutManager = MatchParentLinearLayoutManager(context)
        mBooksRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Any change of scroll state closes the keyboard, but only while the fragment is
                // attached to its activity.
                if (isAttachedToActivity) {
                    hideKeyBoard()
                }
            }
        })
        initBookListDataSource()
        if (canLoadDataWhenInit()) {
            loadData(false)
        }
        val context: Context = mBottomBar.context
        mBottomBar.addButton(BottomBarButton.generateBackButton(context) {
            popBackStack()
        }, BottomBar.BottomBarButtonPosition.Left)
        mBottomBar.addPagingButtonToScrollView(mBooksRecyclerView)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter is closed before it is detached from the list; unBind comes last because
        // mBooksRecyclerView is still read here.
        booksAdapter?.run {
            close()
            mBooksRecyclerView.setAdapter(null)
        }
        WRKotlinKnife.unBind(this)
    }

    override fun refreshData(): Int {
        booksAdapter?.refresh()
        // Always reports 0, whatever the adapter holds.
        return 0
    }

    protected fun setMoreLoading(listView: RecyclerView, loading: Boolean) {
        val loadMoreItemView: LoadMoreItemView? = WRUIUtil.findLoadMoreView(listView)
        if (loadMoreItemView != null) {
            // Only the loading change is posted to the main thread; if no load-more view is found
            // nothing happens.
            Threads.runOnMainThread { loadMoreItemView.showLoading(loading) }
        }
    }

    protected fun setMoreLoadingError(listView: RecyclerView) {
        val loadMoreItemView: LoadMoreItemView? = WRUIUtil.findLoadMoreView(listView)
        if (loadMoreItemView != null) {
            loadMoreItemView.showError(true)
        }
    }

    /**
     * Returns true only when online. Offline with local rows, say 12, only a toast shows and the
     * list stays; offline with 0 rows, the error view replaces the list and its button retries
     * loadData with the same isLoadMore.
     */
    protected fun checkNetwork(TAG: String, curLocalItemCount: Int, isLoadMore: Boolean): Boolean {
        if (!NetworkUtil.isNetworkConnected()) {
            return if (curLocalItemCount > 0) {
                // add no internet tips
                Toasts.s(com.tencent.calvaza.ui.R.string.refresh_fail_network_err)
                false
            } else {
                showErrorView {
                    loadData(isLoadMore)
                }
                false
            }
        }
        return true
    }

    @Deprecated("use showErrorView(onNetworkConnectAction: Action0?) instead")
    override fun showErrorView() {
        // Always throws, so callers must pass a retry action to the other overload.
        throw RuntimeException("use showErrorView(onNetworkConnectAction: Action0?) instead")
    }

    /**
     * Both setters ignore the value; the getters always return this fragment's own view and
     * resources.
     */
    override var emptyView: EmptyView?
        get() = mEmptyView
        set(value) {}

    override var resourcesFetcher: Resources
        get() = resources
        set(value) {}

    override fun reload() {}

    protected fun showEmptyView(
        titleText: String,
        buttonText: String?,
        buttonOnClickListener: View.OnClickListener?
    ) {
        mEmptyView.show(false, titleText, null, buttonText, buttonOnClickListener)
        if (needHideListViewWhenLoadingOrError()) {
            mBooksRecyclerView.setVisibility(View.GONE)
        }
    }

    override fun showEmpty() {
        super.showEmpty()
    }

    override fun showLoading() {
        super.showLoading()
        if (needHideListViewWhenLoadingOrError()) {
            mBooksRecyclerView.setVisibility(View.GONE)
        }
    }

    protected fun showErrorView(onNetworkConnectAction: Action0?) {
        // On tap: when online the retry action runs; when still offline the error view is shown
        // again with the same action and a Wi-Fi item click is sent to the TopStatusActionWatcher
        // watchers.
        showEmptyView(errorTitle, errorBtnText) {
            if (NetworkUtil.isNetworkConnected()) {
                WRLog.log(Log.DEBUG, TAG, "network fail. no local data. try again")
                onNetworkConnectAction?.call()
            } else {
                showErrorView(onNetworkConnectAction)
                val processType = TopStatusItemType.WifiItem
                Watchers.of(TopStatusActionWatcher::class.java).clickItem(processType)
            }
        }
    }

    companion object {
        const val RESULT_BOOK_ID = "book_id"
    }
}
