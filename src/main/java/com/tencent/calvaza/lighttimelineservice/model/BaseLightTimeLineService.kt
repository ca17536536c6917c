package com.tencent.calvaza.lighttimelineservice.model

import retrofit2.http.GET
import retrofit2.http.Query

import rx.Observable

/**
 * 一个只负责网络请求的接口
 */
interface BaseLightTimeLineService {

    /**
     * 调用该接口，可以根据 synckey 同步时间线数据
     */
    @GET("/review/feeds")
    fun syncFeeds(
            @Query("synckey") synckey: Long,
            @Query("maxIdx") maxIdx: Long,
            @Query("listMode") listMode: Int): Observable<LightTimeLineList>

    /**
     *  调用该接口，可以获得时间线数据
     */
    @GET("/review/feeds")
    fun loadFeeds(@Query("count") count: Int, @Query("listMode") listMode: Int): Observable<LightTimeLineList>

    /**
     * 调用该接口，可以获得更早之前的数据
     */
    @GET("/review/feeds")
    fun loadMoreFeeds(
            @Query("count") count: Int,
            @Query("maxIdx") maxIdx: Long,
            @Query("listMode") listMode: Int): Observable<LightTimeLineList>

    /**
     *  调用该接口，可以获得书评推荐数据
     */
    @GET("/review/feeds")
    fun loadReviewRecommends(
            @Query("count") count: Int,
            @Query("listMode") listMode: Int,
            @Query("getrecmreviews") getReviewRecommends: Int): Observable<LightTimeLineList>

    /**
     *  调用该接口，可以获得更多的推荐用户
     */
    @GET("/review/feeds")
    fun loadMoreRecommendUsers(
            @Query("getrecmusers") getRecommendUsers: Int): Observable<LightTimeLineList>
}
