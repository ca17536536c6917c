/*
 * Declares the Retrofit endpoints for topic reviews and topic search, each returning an RxJava
 * Observable of the parsed body. The three review calls use the same /review/list path and differ
 * only in which query parameters they send.
 */
package com.tencent.calvaza.review.topic.model

import retrofit2.http.GET
import retrofit2.http.Query

import rx.Observable

interface BaseTopicReviewListService {

    /**
     * Sends both maxIdx and count. LoadTopicReview omits maxIdx, and SyncTopicReview omits count.
     */
    @GET("/review/list")
    fun LoadMoreTopicReview(@Query("synckey") synckey: Long, @Query("topic") topic: String,
                            @Query("maxIdx") maxIdx: Long, @Query("count") count: Int,
                            @Query("listMode") listMode: Int): Observable<TopicReviewList>

    @GET("/review/list")
    fun LoadTopicReview(@Query("synckey") synckey: Long, @Query("topic") topic: String,
                        @Query("count") count: Int, @Query("listMode") listMode: Int): Observable<TopicReviewList>

    /**
     * Retrofit leaves a null keyword out of the query string.
     */
    @GET("/topic/search")
    fun SuggestTopic(@Query("keyword") keyword: String?): Observable<TopicList>

    @GET("/review/list")
    fun SyncTopicReview(@Query("synckey") synckey: Long, @Query("topic") topic: String,
                        @Query("maxIdx") maxIdx: Long, @Query("listMode") listMode: Int): Observable<TopicReviewList>


}
