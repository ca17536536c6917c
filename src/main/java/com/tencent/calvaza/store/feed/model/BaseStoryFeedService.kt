/*
 * Declares the Retrofit endpoints for the story feed, each returning an RxJava Observable of a
 * response model. Both card-article calls use the same path; loadCardArticles differs only by
 * adding kkSearchId and kkOffset, the paging values that SubscribedMPList carries back. The read
 * calls send their arguments as GET query parameters. The two POST calls are marked JSONEncoded
 * and name each argument with JSONField. Implementations are built from this interface by the
 * service factory, not written by hand.
 */
package com.tencent.calvaza.store.feed.model

import com.tencent.calvaza.home.storyFeed.domain.StoryDocReportInfo
import com.tencent.calvaza.home.storyFeed.domain.StoryStatusReportMeta
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.store.feed.domain.DocContent
import com.tencent.calvaza.store.feed.domain.StoryReportMeta
import com.tencent.calvaza.store.feed.domain.SubscribedMPList
import com.tencent.calvaza.store.feed.domain.TagInfoList

import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query

import rx.Observable

interface BaseStoryFeedService {

    @GET("/storyfeed/getCardArticles")
    fun syncCardArticles(@Query("id") id: String, @Query("type") type: Int,
                         @Query("channel") channel: Int, @Query("count") count: Int):
            Observable<SubscribedMPList>

    @GET("/storyfeed/getCardArticles")
    fun loadCardArticles(@Query("id") id: String, @Query("type") type: Int,
                         @Query("channel") channel: Int, @Query("count") count: Int,
                         @Query("kkSearchId") kkSearchId: String, @Query("kkOffset") kkOffset: Int):
            Observable<SubscribedMPList>

    /**
     * type defaults to 1, so Kotlin callers may omit it; Java callers must still pass it, since
     * there is no JvmOverloads.
     */
    @GET("/storyfeed/tags")
    fun getFeedTags(@Query("type") type: Int = 1): Observable<TagInfoList>

    @JSONEncoded
    @POST("/storyfeed/report")
    fun report(@JSONField("type") type: Int,
               @JSONField("reviewIds") reviewIds: List<String>,
               @JSONField("metas") metas: List<StoryReportMeta>): Observable<BooleanResult>

    @GET("/storyfeed/getRecentBooks")
    fun getRecentBooks(): Observable<StoryRecentBookList>

    @GET("/review/getDocContent")
    fun APIGetDocContent(@Query("reviewId") reviewId: String, @Query("docUrl") docUrl: String):
            Observable<DocContent>

    /**
     * meta is typed as StoryStatusReportMeta, so a StoryReportMeta subclass instance can also be
     * passed here.
     */
    @JSONEncoded
    @POST("/storyfeed/reportstatus")
    fun APIReportDOCStatus(@JSONField("type") type: Int,
                           @JSONField("netType") netType: Int,
                           @JSONField("reviewId") reviewId: String,
                           @JSONField("meta") meta: StoryStatusReportMeta,
                           @JSONField("doc") doc: StoryDocReportInfo
    ): Observable<BooleanResult>
}
