/*
 * Declares the story feed HTTP endpoints as a Retrofit interface, each returning an RxJava
 * Observable of a parsed response type. GETs carry their arguments as query parameters. POSTs are
 * marked JSONEncoded and name each body field with JSONField.
 */
package com.tencent.calvaza.home.storyFeed.model

import com.tencent.calvaza.home.storyFeed.domain.StoryDocReportInfo
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult

import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query

import rx.Observable

interface BaseStoryFeedService {

    /**
     * Fetches a document's content for a review by doc URL; the response holds content and a
     * redirect URL.
     */
    @GET("/review/getDocContent")
    fun APIGetDocContent(@Query("reviewId") reviewId: String,
                         @Query("docUrl") docUrl: String): Observable<DocContent>

    /**
     * Posts a review id with caller-supplied random, timestamp and sign values; the reply's
     * succmsg becomes the read tip text.
     */
    @JSONEncoded
    @POST("/story/benefitrecv")
    fun getStoryFeedReadTips(@JSONField("reviewId") reviewId: String,
                             @JSONField("random") random: String,
                             @JSONField("timestamp") timestamp: String,
                             @JSONField("sign") sign: String
    ): Observable<StoryFeedReadTips>

    /**
     * Returns up to count short videos tied to a review, filtered by videoType, with hints passed
     * through.
     */
    @GET("/storyfeed/getMiniVideos")
    fun getShortVideo(@Query("reviewId") reviewId: String,
                      @Query("hints") hints: String,
                      @Query("count") count: Int,
                      @Query("videoType")videoType: Int
    ): Observable<StoryReviewAndMetaList>

    /**
     * Same response shape as getShortVideo, but returns related articles with no type filter.
     */
    @GET("/storyfeed/getRelatedArticles")
    fun getRelatedArticles(@Query("reviewId") reviewId: String,
                           @Query("hints") hints: String,
                           @Query("count") count: Int): Observable<StoryReviewAndMetaList>

    /**
     * Reports a document's status with the network type and separate meta and doc payloads; only a
     * boolean result comes back.
     */
    @JSONEncoded
    @POST("/storyfeed/reportstatus")
    fun APIReportDOCStatus(@JSONField("type") type: Int,
                          @JSONField("netType") netType: Int,
                          @JSONField("reviewId") reviewId: String,
                          @JSONField("meta") meta: StoryStatusReportMeta,
                          @JSONField("doc") doc: StoryDocReportInfo
    ): Observable<BooleanResult>

    /**
     * Shares its path with syncFeeds but sends no synckey or loadmore flag, so it fetches a fresh
     * list.
     */
    @GET("/storyfeed/get")
    fun loadFeeds(@Query("count") count: Int,
                  @Query("listMode") listMode: Int,
                  @Query("debugType") debugType: Int,
                  @Query("sid") sid: Long,
                  @Query("itemType") itemType: Int,
                  @Query("kkSearchId") kkSearchId: String,
                  @Query("kkOffset") kkOffset: Long,
                  @Query("netType") netType: Int,
                  @Query("listType") listType: Int,
                  @Query("kkExpand") kkExpand: String
    ): Observable<StoryFeedList>

    /**
     * reviewIds and metas are sent as parallel lists, so callers keep them in the same order.
     */
    @JSONEncoded
    @POST("/storyfeed/report")
    fun report(@JSONField("type") type: Int,
               @JSONField("reviewIds") reviewIds: List<String?>,
               @JSONField("metas") metas: List<StoryReportMeta>): Observable<BooleanResult>

    /**
     * Incremental fetch from synckey; loadmore tells the server whether to continue the list
     * rather than refresh it.
     */
    @GET("/storyfeed/get")
    fun syncFeeds(@Query("synckey") synckey: Long,
                  @Query("count") count: Int,
                  @Query("listMode") listMode: Int,
                  @Query("debugType") debugType: Int,
                  @Query("sid") sid: Long,
                  @Query("loadmore") loadmore: Int,
                  @Query("itemType") itemType: Int,
                  @Query("kkSearchId") kkSearchId: String,
                  @Query("kkOffset") kkOffset: Long,
                  @Query("netType") netType: Int,
                  @Query("listType") listType: Int,
                  @Query("kkExpand") kkExpand: String): Observable<StoryFeedList>
}
