/*
 * Declares the Retrofit endpoints for official-article covers, the incremental article list, read
 * reporting and video covers, each returning an RxJava Observable.
 */
package com.tencent.calvaza.officialarticle.model

import com.tencent.calvaza.model.domain.MPCover
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult

import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query

import rx.Observable

/**
 * updateRecordReadTime and read both post to /mp/read; the first sends no fields, while the second
 * sends the article's fields as a JSON body.
 */
interface BaseOfficialArticleService {

    /**
     * 获取公众号聚合扉页信息
     */
    @GET("/mp/cover")
    fun mpCover(@Query("bookId") entityId: String): Observable<MPCover?>

    /**
     * 获取用户公众号文章列表
     */
    @GET("/mp/list")
    fun mplist(@Query("synckey") synckey: Long): Observable<OfficialArticleDataList>


    /**
     * 上报阅读记录
     */
    @POST("/mp/read")
    @JSONEncoded
    fun updateRecordReadTime(): Observable<BooleanResult>

    /**
     * 更新未读状态
     */
    @POST("/mp/read")
    @JSONEncoded
    fun read(@JSONField("reviewId") reviewId: String,
             @JSONField("url") url: String,
             @JSONField("title") title: String,
             @JSONField("thumbUrl") thumbUrl: String,
             @JSONField("account") account: String,
             @JSONField("isDelete") isDelete: Int)
            : Observable<ReadOfficialArticleResult>

    /**
     * Uses the same bookId query and response type as mpCover, but a different path.
     */
    @GET("/video/cover")
    fun penguinVideoCover(@Query("bookId") entityId: String): Observable<MPCover?>
}
