/*
 * Declares the app's base HTTP endpoints as Retrofit service methods, each returning an rx
 * Observable of the parsed reply. Log reports go to /logReport in three forms: a string under the
 * data field, a prebuilt raw body, or any object under data.
 */
package com.tencent.calvaza.app

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import rx.Observable

interface BaseAppService {
    @JSONEncoded
    @POST(value = "/logReport")
    fun report(@JSONField("data") log: String): Observable<BooleanResult>

    /**
     * Takes a ready-made body, so the caller chooses its content type and encoding.
     */
    @POST(value = "/logReport")
    fun report(@Body log: RequestBody): Observable<BooleanResult>

    @JSONEncoded
    @POST(value = "/logReport")
    fun reportObject(@JSONField("data") log: Any): Observable<BooleanResult>

    @JSONEncoded
    @POST(value = "/app/onlinetime")
    fun reportOnlineTime(@JSONField("time") time: Int): Observable<BooleanResult>

    /**
     * Sends the client's current sync keys, one per named field. Most are Long and passed by
     * position, so swapping two arguments still compiles; keep call sites in this order.
     */
    @JSONEncoded
    @POST(value = "/mobileSync")
    fun mobileSync(@JSONField("shelf") shelf: Long,
                   @JSONField("shelfLecture") shelfLecture: Long,
                   @JSONField("config") config: Long,
                   @JSONField("payItem") payItem: Long,
                   @JSONField("balance") balance: Double,
                   @JSONField("reviewTimeline") reviewTimeline: Long,
                   @JSONField("reviewRecommend") reviewRecommend: Long,
                   @JSONField("follower") follower: Long,
                   @JSONField("readingExchange") readingExchange: Int,
                   @JSONField("chat") chat: Long,
                   @JSONField("wechatFriend") wechatFriend: Long,
                   @JSONField("inBackground") inBackground: Long,
                   @JSONField("marketSyncver") marketSyncver: Long,
                   @JSONField("refluxSynckey") refluxSynckey: Long,
                   @JSONField("following") following: Long,
                   @JSONField("applyList") applyList: Long,
                   @JSONField("storyfeed") storyfeed: Long
    ): Observable<MobileSyncResult>
}
