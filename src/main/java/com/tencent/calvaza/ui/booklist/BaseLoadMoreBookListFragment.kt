/*
 * Adds paged loading to the book list base: the subclass supplies a cursor adapter and an
 * Observable that loads a page and emits the total row count, and this class turns that count into
 * list updates. loadData checks the network, shows a spinner, subscribes, and reports through
 * loadDataSuccess or loadDataFailed.
 */
package com.tencent.calvaza.ui.booklist

import android.util.Log
import android.view.View
import com.tencent.calvaza.store.adapter.AbstractSearchCursorAdapter
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.util.WRLog
import rx.Observable
import rx.Subscriber

abstract class BaseLoadMoreBookListFragment<T> : BaseBookListFragment<T>() {
    override fun initBookListDataSource() {
        booksAdapter = initBookAdapter()
        mBooksRecyclerView.setAdapter(booksAdapter)
        mBooksRecyclerView.setRecyclerListener { holder ->
            if (holder is Recyclable) {
                holder.recycle()
            }
        }
    }

    abstract fun initBookAdapter(): AbstractSearchCursorAdapter<T>
    override fun loadData(isLoadMore: Boolean) {
        // This count is fixed for the whole request and is compared with the result in onNext.
        val curLocalItemCount = if (booksAdapter != null) booksAdapter!!.dataCount else 0
        if (!checkNetwork(TAG, curLocalItemCount, isLoadMore)) {
            return
        }
        // A first load shows the full-screen loading view only when nothing is shown yet; a reload
        // with rows keeps them visible.
        if (isLoadMore) {
            setMoreLoading(mBooksRecyclerView, true)
        } else if (curLocalItemCount == 0) {
            showLoading()
        }
        if (booksAdapter == null) {
            return
        }
        bindObservable(loadBookList(isLoadMore), object : Subscriber<Int>() {
            override fun onCompleted() {}
            override fun onError(throwable: Throwable) {
                // Rows already shown stay; loadDataFailed gets the row count from before the
                // request, not a new total.
                if (curLocalItemCount > 0) {
                    if (isLoadMore) {
                        booksAdapter?.loadMoreFailed()
                    } else {
                        booksAdapter?.notifyDataSetChanged()
                    }
                }
                loadDataFailed(curLocalItemCount)
                WRLog.log(Log.DEBUG, TAG, "Error loadData(): $throwable")
            }

            override fun onNext(totalCount: Int) {
                if (totalCount > 0) {
                    if (mBooksRecyclerView.getVisibility() != View.VISIBLE) {
                        mBooksRecyclerView.setVisibility(View.VISIBLE)
                    }
                    // Equal counts mean the page brought nothing new: 20 rows before and 20 after
                    // tells the adapter no more came, while 30 after refreshes it. A count of 0
                    // changes nothing but still reaches loadDataSuccess.
                    if (isLoadMore && totalCount == curLocalItemCount) {
                        booksAdapter?.loadMoreWithOutDataReturn()
                    } else {
                        booksAdapter?.refresh()
                        mEmptyView.hide()
                    }
                }
                loadDataSuccess(totalCount)
            }
        })
    }

    override fun canLoadDataWhenInit(): Boolean {
        return true
    }

    abstract fun loadDataSuccess(totalCount: Int)
    abstract fun loadDataFailed(totalCount: Int)
    abstract fun loadBookList(isLoadMore: Boolean): Observable<Int>
}
