/*
 * Sets out the contract for a review list adapter that pages in both directions. Implementations
 * keep separate has-more, loading and failure flags for the earlier and later ends. They take data
 * through setDataList or refresh and expose user actions as an Rx stream.
 */
package com.tencent.calvaza.home.view

import android.widget.BaseAdapter
import android.widget.ListView

import com.tencent.calvaza.review.ReviewListOperation
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.trello.rxlifecycle.android.FragmentEvent

import rx.Observable

abstract class BaseLineListAdapter : BaseAdapter() {

    abstract fun isShowMore(): Boolean
    /**
     * 是否已初始化
     */
    abstract fun isInit(): Boolean

    /**
     * 初始化一些工作
     */
    abstract fun init()

    abstract fun setListView(mNoteListView: ListView)


    abstract fun setShowHasBefore(showMore: Boolean)
    abstract fun setShowHasAfter(showMore: Boolean)
    abstract fun setLoadingAfter(loadingAfter: Boolean)
    abstract fun setLoadAfterFail(loadAfterFail: Boolean)
    abstract fun setLoadingBefore(loadingBefore: Boolean)
    abstract fun setLoadBeforeFail(loadBeforeFail: Boolean)
    abstract fun setDataList(data: MutableList<ReviewWithExtra>?)
    /**
     * The returned stream of ReviewListOperation is tied to the given fragment lifecycle events.
     */
    abstract fun getObservable(lifeCycle: Observable<FragmentEvent>): Observable<ReviewListOperation>
    abstract fun refresh(data: MutableList<ReviewWithExtra>?)
    abstract fun release()
}
