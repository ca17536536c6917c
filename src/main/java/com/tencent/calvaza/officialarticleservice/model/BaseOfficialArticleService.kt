/*
 * Declares the Retrofit HTTP endpoints for official-account articles, each returning an RxJava
 * Observable of the parsed response. Notification data, list paging and syncing, cover lookups and
 * reading records each map to their own call. Both list calls share one path, and both
 * read-related calls post JSON bodies to the same /mp/read path.
 */
package com.tencent.calvaza.officialarticleservice.model

import com.tencent.calvaza.model.domain.MPCover
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.officialarticleservice.domain.MpArticleData
import com.tencent.calvaza.officialarticleservice.domain.ReadOfficialArticleResult
import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

interface BaseOfficialArticleService {
    @GET("/mp/notifications")
    fun mpArticleData(@Query("todayNew") todayNew : Long, @Query("favourite") favourite : Long, @Query("floating") floating : Long): Observable<MpArticleData>

    /**
     * Pages by maxIdx, while syncMpList hits the same path with a synckey in its place; count,
     * listType and showWx are sent the same way in both.
     */
    @GET("/mp/list")
    fun loadMoreMpList(@Query("maxIdx") maxIdx: Int, @Query("count") count: Int, @Query("listType") listType: Int, @Query("showWx") showWx: Int): Observable<OfficialArticleDataList>

    @GET("/mp/list")
    fun syncMpList(@Query("synckey") synckey: Long, @Query("count") count: Int, @Query("listType") listType: Int, @Query("showWx") showWx: Int): Observable<OfficialArticleDataList>

    /**
     * Both cover calls take only a bookId and parse into MPCover, differing just in path.
     */
    @GET("/mp/cover")
    fun mpCover(@Query("bookId") bookId : String): Observable<MPCover>

    @GET("/video/cover")
    fun penguinVideoCover(@Query("bookId") bookId : String): Observable<MPCover>

    /**
     * Every argument becomes a field of one JSON body; isDelete is sent as an Int.
     */
    @JSONEncoded
    @POST("/mp/read")
    fun collectMP(@JSONField("bookId") bookId: String, @JSONField("reviewId") reviewId: String, @JSONField("url") url: String, @JSONField("title") title: String, @JSONField("thumbUrl") thumbUrl: String, @JSONField("account") account: String, @JSONField("isDelete") isDelete: Int): Observable<ReadOfficialArticleResult>

    /**
     * Uses the same path as collectMP but sends only bookId and expects a BooleanResult.
     */
    @JSONEncoded
    @POST("/mp/read")
    fun updateRecordReadTime(@JSONField("bookId") bookId: String): Observable<BooleanResult>
}
