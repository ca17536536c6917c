/*
 * Fetches topic lists through the delegated BaseHotTopicsService and caches each list in a KVTopic
 * keyed by topic id, with id "0" holding the hot-topic list. Each sync method first loads that
 * KVTopic so it can send the stored searchId and requestExpand with the request. It then writes
 * the filtered response and its paging fields back to the same KVTopic. The local methods only
 * parse the cached JSON, so they return whatever the last sync saved.
 */
package com.tencent.calvaza.hottopicservice.model

import com.alibaba.fastjson.JSON
import com.tencent.calvaza.hottopicservice.domain.TopicData
import com.tencent.calvaza.hottopicservice.domain.isTopicValid
import com.tencent.calvaza.hottopicservice.domain.isValid
import com.tencent.calvaza.hottopicservice.domain.Topics
import com.tencent.calvaza.kvDomain.generate.KVTopic
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.mplistservice.model.MPListServiceInterface
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.serviceholder.ServiceHolder

import rx.Observable

class HotTopicService(imp: BaseHotTopicsService) :
        CalvaZaKotlinService(), BaseHotTopicsService by imp {

    companion object {
        private val TOPIC_ID_HOT_TOPIC = "0"
        private val LOAD_ITEM_COUNT_ONCE = 30
    }

    /**
     * Keeps only topic groups whose first item passes isValid, so groups with no items are
     * dropped. The filtered list replaces data.data in place, so callers reading the response
     * after saving see the same filtered list.
     */
    private fun saveTopicData(kv: KVTopic, data: TopicData) {
        data.data = data.data?.filter { it.items?.firstOrNull()?.isValid() == true }
                ?.toMutableList<Topics>()
        // The stored JSON is what getLocalTopics parses back, so the local reads see only the
        // filtered groups.
        kv.data = JSON.toJSONString(data.data)
        kv.searchId = data.searchId
        kv.offset = data.offset
        kv.seq = data.seq
        kv.continueFlag = data.continueFlag
        kv.requestExpand = data.requestExpand
        kv.update()
    }

    fun getLocalTodayHotTopics(): Observable<Topics?> {
        return getLocalTopics(TOPIC_ID_HOT_TOPIC).map {
            it?.firstOrNull()
        }
    }

    fun getLocalTopics(topicId: String): Observable<List<Topics>?> {
        return Observable.fromCallable {
            val topicString = KVTopic(topicId).data
            JSON.parseArray(topicString, Topics::class.java)
        }
    }

    fun syncTodayHotTopics(): Observable<Topics?> {
        return Observable.fromCallable {
            KVTopic(TOPIC_ID_HOT_TOPIC)
        }.flatMap { topic ->
             this@HotTopicService.GetHotTopics(
                     topic.searchId,
                     topic.requestExpand,
                     netType = NetworkUtil.getNetworkType().value)
             .map {
                 // Saving runs before the first group is taken, so the emitted value comes from
                 // the filtered list.
                 saveTopicData(topic, it)
                 it.data?.firstOrNull()
             }
        }
    }

    fun syncTopics(topicId: String): Observable<List<Topics>?> {
        return Observable.fromCallable { KVTopic(topicId) }
                .flatMap {
                    topic -> this@HotTopicService
                        .GetTopics(topic.searchId, topic.requestExpand, topicId, LOAD_ITEM_COUNT_ONCE, netType = NetworkUtil.getNetworkType().value)
                        .flatMap { data ->
                            val topics = data.data?.filter { it.items?.firstOrNull()?.isTopicValid() == true }
                            // If no group qualifies, the response goes straight on to saving
                            // without calling the MP list service.
                            if (topics.isNullOrEmpty()) Observable.just(data)
                            else {
                                val mplsi = (ServiceHolder.mpListService() as MPListServiceInterface)
                                // URLs are taken in topic order, so the returned review ids can be
                                // matched to topics by index.
                                mplsi.getMpReviewIds(topics.map { it.items!!.firstOrNull()!!.baseInfo!!.url!! })
                                      .map { reviewIds ->
                                          // review ids are only assigned when they line up one-to-one with the topics
                                          if(topics.size  == reviewIds.size)
                                          // Example: with three topics and three ids, each first
                                          // item gets the id at its index; with three topics and
                                          // two ids, none are set.
                                          topics.forEachIndexed { index, topic -> topic.items!!.firstOrNull()!!.baseInfo!!.reviewId = reviewIds.getOrNull(index) }
                                          data
                                      }
                            }
                        }
                        .map { saveTopicData(topic, it); it.data }
            }
    }
}
