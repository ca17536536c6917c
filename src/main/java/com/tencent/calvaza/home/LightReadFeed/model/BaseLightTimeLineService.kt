/*
 * Retrofit declarations for the review feed: every method sends a GET to the same path and differs
 * only in query parameters. Each returns an RxJava Observable that emits the parsed
 * LightTimeLineList.
 */
package com.tencent.calvaza.home.LightReadFeed.model

import retrofit2.http.GET
import retrofit2.http.Query

import rx.Observable

interface BaseLightTimeLineService {
    @GET("/review/feeds")
    fun loadFeeds(@Query("count") count: Int, @Query("listMode") listMode: Int): Observable<LightTimeLineList>

    @GET("/review/feeds")
    fun loadMoreFeeds(@Query("count") count: Int, @Query("maxIdx") maxIdx: Long, @Query("listMode") listMode: Int): Observable<LightTimeLineList>

    @GET("/review/feeds")
    fun loadMoreRecommendUsers(@Query("getrecmusers") getrecmusers: Int): Observable<LightTimeLineList>

    @GET("/review/feeds")
    fun loadReviewRecommends(@Query("count") count: Int, @Query("listMode") listMode: Int, @Query("getrecmreviews") getrecmreviews: Int): Observable<LightTimeLineList>

    /**
     * Differs from loadMoreFeeds by sending a synckey instead of a count.
     */
    @GET("/review/feeds")
    fun syncFeeds(@Query("synckey") synckey: Long, @Query("maxIdx") maxIdx: Long, @Query("listMode") listMode: Int): Observable<LightTimeLineList>
}
