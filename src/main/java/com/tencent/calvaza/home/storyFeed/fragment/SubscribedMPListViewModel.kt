/*
 * Keeps the subscribed list for the fragment in a LiveData, filled from the story feed service's
 * local store, a server sync and paged loads. getLocalSubscribedList posts the cached list first
 * and then starts the sync, which posts the reloaded local list only when the sync emits true.
 * loadMoreSubscribedList is guarded by the loadmoring and hasMore flags, which only it reads and
 * writes. All work runs on the background scheduler, values are delivered with postValue, and
 * failures are reported through the error LiveData fields of MpListViewModel.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import android.util.Log
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tencent.calvaza.kvDomain.customize.SubscribedMP
import com.tencent.calvaza.kvDomain.generate.KVSubscribedMP
import com.tencent.calvaza.mpList.fragment.MpListViewModel
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.WRLog
import rx.Observable

@StabilityInferred(parameters = 0)
class SubscribedMPListViewModel : MpListViewModel() {

    private var loadmoring = false
    private var hasMore = true

    private val _subscribedListLiveData = MutableLiveData<List<SubscribedMP>>()
    val subscribedListLiveData: LiveData<List<SubscribedMP>>
        get() = _subscribedListLiveData

    /**
     * A false result from the sync ends the chain without posting. An error in either the sync or
     * the reload sets loadError, which the fragment shows as the error view.
     */
    private fun loadSubscribedList(reviewId: String? = null) {
        ServiceHolder.storyFeedService().syncSubscribedMP(reviewId)
                .filter { it }
                .flatMap { ServiceHolder.storyFeedService().localSubscribedMP }
                .map {
                    _subscribedListLiveData.postValue(it)
                }
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext {
                    _loadErrorLiveData.postValue(true)
                    Observable.empty<Unit>()
                }.subscribe()
    }

    /**
     * Errors here are dropped silently. The sync starts only from inside map, so it does not run
     * if the local read fails or emits nothing.
     */
    fun getLocalSubscribedList(reviewId: String?) {
        ServiceHolder.storyFeedService().localSubscribedMP
                .map {
                    _subscribedListLiveData.postValue(it)
                    loadSubscribedList(reviewId)
                }
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext(Observable.empty())
                .subscribe()
    }

    fun loadMoreSubscribedList() {
        if (!loadmoring && hasMore) {
            loadmoring = true
            ServiceHolder.storyFeedService().loadMoreSubscribedMP()
                    .map { mpList ->
                        val totalList = _subscribedListLiveData.value ?: mutableListOf()
                        val moreList = mpList
                                .filterNot { totalList.any { mp: SubscribedMP -> mp.reviewId == it.reviewId } }
                        if (moreList.isNotEmpty()) {
                            _subscribedListLiveData.postValue(mpList)
                        }
                        loadmoring = false
                        // hasMore is reread from KVSubscribedMP after each successful page; once
                        // it is false, later calls do nothing.
                        hasMore = KVSubscribedMP().hasMore
                    }
                    .subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext {
                        WRLog.log(Log.ERROR, loggerTag, "loadMoreSubscribedList failed", it)
                        // Clearing the flag on failure lets the next item-show callback retry, and
                        // the fragment resets the load-more error before each attempt.
                        loadmoring = false
                        _loadMoreErrorLiveData.postValue(true)
                        Observable.empty<Unit>()
                    }.subscribe()
        }
    }
}
