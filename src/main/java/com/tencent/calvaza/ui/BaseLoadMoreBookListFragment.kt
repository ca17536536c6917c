/*
 * Implements loadData for paged book lists. The subclass supplies the adapter and an Observable
 * that emits the item count after a load. loadData checks the network, shows the right spinner,
 * and subscribes through bindObservable. The result then updates the adapter and views and is
 * reported through loadDataSuccess or loadDataFailed.
 */
package com.tencent.calvaza.ui

import android.util.Log
import android.view.View

import com.tencent.calvaza.store.adapter.AbstractSearchCursorAdapter
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.util.WRLog

import rx.Observable
import rx.Subscriber

abstract  class BaseLoadMoreBookListFragment<T> : BaseBookListFragment<T>(){


    abstract fun initBookAdapter(): AbstractSearchCursorAdapter<T>
    abstract fun loadBookList(loadMore: Boolean): Observable<Int>
    abstract fun loadDataSuccess(count: Int)
    abstract fun loadDataFailed(count: Int)

    override fun initBookListDataSource() {
        booksAdapter = initBookAdapter()
        mBooksListView.adapter = booksAdapter
        // View holders that implement Recyclable are told to release their resources when the list
        // recycles them.
        mBooksListView.setRecyclerListener{
            holder->
            if(holder is Recyclable) {
                (holder as Recyclable).recycle()
            }
        }
    }

    override fun canLoadDataWhenInit(): Boolean {
        return true
    }

    override fun loadData(loadMore: Boolean) {
        // This count is captured before the request, and both callbacks compare against it; it is
        // 0 when there is no adapter.
        val localCount = booksAdapter?.dataCount ?: 0
        if (!checkNetwork(TAG, localCount, loadMore)) {
            return
        }
        if (loadMore) {
            setMoreLoading(mBooksListView, true)
        } else if (localCount == 0) {
            showLoading()
        }
        booksAdapter ?: return

        bindObservable(loadBookList(loadMore),object :Subscriber<Int>(){

            override fun onCompleted() {
            }


            // With data already on screen, a failed load-more is reported to the adapter and a
            // failed refresh just redraws the list; handling an empty screen is left to
            // loadDataFailed.
            override fun onError(e: Throwable) {
                if (localCount > 0) {
                    if(loadMore){
                        booksAdapter?.loadMoreFailed()
                    } else {
                        booksAdapter?.notifyDataSetChanged()
                    }
                }
                loadDataFailed(localCount)
                WRLog.log(Log.DEBUG, TAG, "Error loadData(): " + e.toString())
            }

            override fun onNext(t: Int) {
                if (t > 0) {
                    if (mBooksListView.visibility != View.VISIBLE) {
                        // 网络请求后，有数据返回，显示列表
                        mBooksListView.visibility = View.VISIBLE
                    }
                    // Example: with 20 items, a load-more emitting 20 means nothing new came back,
                    // so the adapter marks the end of the data. Emitting 30 refreshes the list and
                    // hides the empty view. Emitting 0 only reaches loadDataSuccess(0).
                    if (loadMore && t == localCount) {
                        booksAdapter?.loadMoreWithOutDataReturn()
                    } else {
                        booksAdapter?.refresh()
                        mEmptyView.hide()
                    }
                }
                loadDataSuccess(t)
            }
        })
    }
}
