/*
 * Declares two Retrofit GET requests to the same hot-topics path, each returning an RxJava
 * Observable of TopicData. They differ only in that GetTopics adds topic_id and count and defaults
 * pageSource to "topic" instead of "home".
 */
package com.tencent.calvaza.hottopicservice.model

import com.tencent.calvaza.hottopicservice.domain.TopicData

import retrofit2.http.GET
import retrofit2.http.Query

import rx.Observable

interface BaseHotTopicsService {

    /**
     * Kotlin callers that omit offset, direction or pageSource get the defaults, so the request
     * still carries those query parameters; searchId and requestExpand may be null.
     */
    @GET("/eink/hottopics")
    fun GetHotTopics(@Query("searchid") searchId: String?,
                     @Query("request_expand") requestExpand: String?,
                     @Query("offset") offset: Long = 0,
                     @Query("direction") direction: String = "up2down",
                     @Query("pageSource") pageSource: String = "home",
                     @Query("netType") netType: Int): Observable<TopicData>//话题列表

    @GET("/eink/hottopics")
    fun GetTopics(@Query("searchid") searchId: String?,
                  @Query("request_expand") requestExpand: String?,
                  @Query("topic_id") topicId: String,
                  @Query("count") count: Int,
                  @Query("offset") offset: Long = 0,
                  @Query("direction") direction: String = "up2down",
                  @Query("pageSource") pageSource: String = "topic",
                  @Query("netType") netType: Int) : Observable<TopicData>
}
