/*
 * Base fragment for a book list screen backed by an AbstractSearchCursorAdapter. onCreateView
 * inflates the layout, binds the views, and sets up the list. It then lets the subclass build its
 * data source and, if allowed, start the first loadData(false), and finally adds the back and
 * paging buttons to the bottom bar. The shared helpers switch the screen between the list and the
 * EmptyView for loading, empty and network-error states, usually hiding the list. onDestroy closes
 * the adapter before the views are unbound.
 */
package com.tencent.calvaza.ui

import android.util.Log
import android.view.LayoutInflater
import android.view.View

import androidx.annotation.CallSuper
import androidx.recyclerview.widget.RecyclerView

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.store.adapter.AbstractSearchCursorAdapter
import com.tencent.calvaza.ui.base.MatchParentLinearLayoutManager
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.WRRecyclerView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRUIUtil

import moai.concurrent.Threads

abstract class BaseBookListFragment<T> : CalvaZaFragment() {
    /**
     * Set by subclasses in initBookListDataSource; while it is null, refreshData and onDestroy
     * skip the adapter work.
     */
    protected var booksAdapter: AbstractSearchCursorAdapter<T>? = null
    /**
     * These views are looked up by id in the layout from getContentLayout, so a layout that
     * overrides it must contain all three ids.
     */
    protected val mBooksListView: WRRecyclerView by bindView(R.id.books_listview)
    protected val mEmptyView: EmptyView by bindView(R.id.booklist_empty_view)
    protected val mBottomBar: BottomBar by bindView(R.id.wr_multi_mode_bottom_bar)

    /**
     * Called once from onCreateView, after the list has its layout manager and before the first
     * loadData, so loadData can read the adapter set up here.
     */
    abstract fun initBookListDataSource()

    /**
     * @param loadMore true标识加载更多
     */
    abstract fun loadData(loadMore: Boolean)

    /**
     * Passes false as the first argument, so the empty state shows text and an optional button,
     * not a spinner.
     */
    fun showEmptyView(titleText: String, buttonText: String?, listener: View.OnClickListener?) {
        mEmptyView.show(false, titleText, null, buttonText, listener)
        if (needHideListViewWhenLoadingOrError()) {
            mBooksListView.visibility = View.GONE
        }
    }

    @CallSuper
    protected open fun onTopBarClick() {

    }

    protected open fun initTopBar() {}


    /**
     * The adapter is closed and detached from the list before WRKotlinKnife.unBind, while
     * mBooksListView is still bound.
     */
    override fun onDestroy() {
        super.onDestroy()
        val shelfAdapter = booksAdapter
        if (shelfAdapter != null) {
            if (shelfAdapter != null) {
                shelfAdapter.close()
            }
            mBooksListView.adapter = null
        }
        WRKotlinKnife.unBind(this)
    }

    /**
     * Returns 0 whatever the adapter does; with no adapter it does nothing.
     */
    override fun refreshData(): Int {
        booksAdapter?.refresh()
        return 0
    }

    /**
     * 是否当界面初始化时，自动加载数据
     */
    open fun canLoadDataWhenInit(): Boolean {
        return true
    }

    protected open fun getTitleText(): CharSequence? = null

    /**
     * The order matters: bind must run before initTopBar or any access to the bound views, and
     * initBookListDataSource must run before loadData.
     */
    override fun onCreateView(): View? {
        val rootView = LayoutInflater.from(activity).inflate(getContentLayout(), null)
        WRKotlinKnife.bind(this, rootView)
        initTopBar()
        mBooksListView.setNeedsShowScrollBar()
        mBooksListView.layoutManager = MatchParentLinearLayoutManager(context)
        mBooksListView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The keyboard is hidden only while the fragment is attached, because a scroll
                // event can still arrive after it detaches.
                if (isAttachedToActivity) {
                    hideKeyBoard()
                }
            }
        })
        initBookListDataSource()
        if(canLoadDataWhenInit()){
            loadData(false)
        }

        mBottomBar.apply {
            addButton(BottomBarButton.generateBackButton(context) {
                popBackStack()
            }, BottomBar.BottomBarButtonPosition.Left)
            addPagingButtonToScrollView(mBooksListView)
        }

        return rootView
    }

    protected open fun getContentLayout() = R.layout.booklist_fragment

    /**
     * 如果loading或者error的时候需要隐藏列表，一般隐藏列表，只显示提示。
     */
    protected open fun needHideListViewWhenLoadingOrError(): Boolean {
        return true
    }
    /**
     * 检查loadData的时候是否有网络可以load
     */
    protected fun checkNetwork(TAG: String, itemCount: Int, loadMore: Boolean): Boolean {
        if (!NetworkUtil.isNetworkConnected()) {
            // 没网
            if (itemCount > 0) {
                Toasts.s(R.string.refresh_fail_network_err)
            } else {
                // 没网 没有本地数据
                val titleText = getString(R.string.network_err_tips)
                showEmptyView(titleText, getString(R.string.tryagain), object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        WRLog.log(Log.DEBUG, TAG, "network fail. no local data. try again")
                        loadData(loadMore)
                    }
                })
            }
            return false
        }
        return true
    }


    /**
     * Does nothing if the list has no load-more view; the state change is posted to the main
     * thread, so callers may be on any thread.
     */
    protected fun setMoreLoading(listView: RecyclerView, loading: Boolean) {
        WRUIUtil.findLoadMoreView(listView)?.let {
            Threads.runOnMainThread {
                it.showLoading(loading)
            }

        }
    }

    /**
     * Unlike setMoreLoading, this calls showError directly on the calling thread.
     */
    protected fun setMoreLoadingError(listView: RecyclerView) {
        WRUIUtil.findLoadMoreView(listView)?.let {
            it.showError(true)

        }
    }

    protected fun showEmptyView(titleText: String) {
        mEmptyView.show(titleText, null)
        if (needHideListViewWhenLoadingOrError()) {
            mBooksListView.visibility = View.GONE
        }
    }

    /**
     * Passing true shows the spinner state of the EmptyView.
     */
    protected fun showLoading() {
        mEmptyView.show(true)
        if (needHideListViewWhenLoadingOrError()) {
            mBooksListView.visibility = View.GONE
        }
    }

    protected fun showEmptyView(titleText: String, detailText: String, buttonText: String?,
                                listener: View.OnClickListener?) {
        mEmptyView.show(false, titleText, detailText, buttonText, listener)
        if (needHideListViewWhenLoadingOrError()) {
            mBooksListView.visibility = View.GONE
        }
    }

    /**
     * Only the EmptyView is hidden; making the list visible again is left to callers, such as
     * onNext in the load-more subclass.
     */
    protected fun hideLoading() {
        mEmptyView.hide()
    }

    companion object {
        const val RESULT_BOOK_ID = "book_id"
    }
}
