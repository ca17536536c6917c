/*
 * Declares Retrofit endpoints for reading-history lists, each returning an RxJava Observable:
 * keyword search, deleting by ids or clearing a whole list, incremental sync from a synckey, and
 * paging older entries by maxIdx. Sync and load-more share the /mine/history path and differ only
 * in the query parameters sent.
 */
package com.tencent.calvaza.history.model

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult

import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query

import rx.Observable

@Suppress("NON_MEMBER_FUNCTION_NO_BODY")
interface BaseReadHistoryService
{
    @GET("/mine/search")
    fun apiSearchReadHistory(@Query("listType") listType: Int, @Query("keyword") keyword: String): Observable<ReadHistoryList>

    @POST("/mine/deleteHistory")
    @JSONEncoded
    fun apiDeleteHistory(@JSONField("listType") listType: Int, @JSONField("ids") itemIds: List<String>, @JSONField("clearAll") clearAll: Int):
            Observable<BooleanResult>
    @GET("/mine/history")
    fun apiSyncReadHistory(@Query("synckey") synckey: Long, @Query("count") count: Int, @Query("listType") listType: Int): Observable<ReadHistoryList>

    @GET("/mine/history")
    fun apiLoadMoreReadHistory(
            @Query("count") count: Int, @Query("maxIdx") maxIdx: Int, @Query("listType") listType: Int): Observable<ReadHistoryList>
}
