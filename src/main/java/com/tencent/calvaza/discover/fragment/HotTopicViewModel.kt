/*
 * Loads a topicId's topics in two stages: cached topics from getLocalTopics, then fresh ones from
 * syncTopics, started only after the local result arrives. Both stages keep only Topics whose
 * first item passes isValid. Results go out through postValue because the callbacks run on the
 * retrofit scheduler.
 */
package com.tencent.calvaza.discover.fragment

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tencent.calvaza.hottopicservice.domain.Topics
import com.tencent.calvaza.hottopicservice.domain.isValid
import com.tencent.calvaza.hottopicservice.model.HotTopicService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import org.jetbrains.anko.AnkoLogger

class HotTopicViewModel : ViewModel(),AnkoLogger {
    private val _hotTopicLiveData = MutableLiveData<List<Topics>>()
    private val _hotTopicErrorLiveData = MutableLiveData<Boolean>()

    val hotTopicLiveData: LiveData<List<Topics>>
        get() = _hotTopicLiveData
    val hotTopicErrorLiveData: LiveData<Boolean>
        get() = _hotTopicErrorLiveData

    fun getTodayTopics(topicId: String) {
        // A failed local read turns into null, so the subscribe block still runs and the sync is
        // still started.
        WRKotlinService.of(HotTopicService::class.java)
                .getLocalTopics(topicId)
                .subscribeOn(WRSchedulers.retrofit())
                .onErrorReturn {null}
                .subscribe{ data ->
                    data?.filter {
                        // Local results are posted only when something survives this filter; null
                        // or fully filtered data leaves the screen unchanged.
                        return@filter it.items?.firstOrNull().isValid()
                    }.let {topics ->
                        if (!topics.isNullOrEmpty()){
                            //优先渲染本地缓存
                            _hotTopicLiveData.postValue(topics)
                        }
                    }
                    WRKotlinService.of(HotTopicService::class.java).syncTopics(topicId)
                            .subscribeOn(WRSchedulers.retrofit())
                            .subscribe({ list ->
                                list?.filter {
                                    return@filter it.items?.firstOrNull().isValid()
                                }.let {
                                    // Unlike the local stage, the sync result is posted even when
                                    // null or empty, letting the fragment show its empty view.
                                    _hotTopicLiveData.postValue(it)
                                    _hotTopicErrorLiveData.postValue(false)
                                }
                                    }, {
                                // Only a sync failure raises the error flag; local failures never
                                // do.
                                _hotTopicErrorLiveData.postValue(true)
                                WRLog.log(Log.ERROR, loggerTag, "getTodayTopics failed", it)
                            })
                }
    }

}
