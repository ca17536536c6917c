/*
 * Declares Retrofit POST endpoints that return RxJava Observables: online-time reporting, three
 * methods posting to /logReport, and /mobileSync. Methods marked JSONEncoded tag each parameter
 * with the key it is sent under. The RequestBody variant sends its body as given.
 */
package com.tencent.calvaza.appservice.model

import com.tencent.calvaza.appservice.domain.MobileSyncResult
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST

import rx.Observable

interface BaseAppService {
    //上传访问时长
	@POST("/app/onlinetime")
    @JSONEncoded
	fun reportOnlineTime(@JSONField("time") time : Int): Observable<BooleanResult>


	/**
	 * Accepts any object as data, whereas the String overload below sends text that is already
	 * serialized under the same key.
	 */
	@POST("/logReport")
    @JSONEncoded
	fun reportObject(@JSONField("data") data: Any) : Observable<BooleanResult>

    //实际和上一个 reportObject api 一样， 调用方法名使用 logReport
	@POST("/logReport")
	fun report(@Body requestBody: RequestBody):Observable<BooleanResult>

	/**
	 * Overloads report by parameter type, so passing a String picks this method instead of the
	 * RequestBody one.
	 */
	@POST("/logReport")
	@JSONEncoded
	fun report(@JSONField("data") data : String) : Observable<BooleanResult>

	/**
	 * The parameters carry the client's current sync keys and state, and most of them are Long,
	 * including flags such as inBackground. reviewRecommend, storyfeed, marketSyncver and
	 * refluxSynckey also come back as fields of MobileSyncResult. eink_new defaults to 1, so
	 * callers can omit it.
	 */
	@JSONEncoded
	@POST("/mobileSync")
	fun mobileSync(
            @JSONField("shelf")	shelf : Long,
            @JSONField("shelfLecture") shelfLecture: Long,
            @JSONField("config")config : Long,
            @JSONField("payItem") payItem : Long,
            @JSONField("balance") balance : Double,
            @JSONField("reviewTimeline") timeline: Long ,
            @JSONField("reviewRecommend") reviewRecommend : Long,
            @JSONField("follower") follower: Long,
            @JSONField("readingExchange") unreadCount: Int,
            @JSONField("chat") chat: Long,
            @JSONField("wechatFriend") wechatFriend: Long,
            @JSONField("inBackground") inBackground : Long,
            @JSONField("marketSyncver") marketSyncver : Long,
            @JSONField("refluxSynckey") refluxSynckey : Long,
            @JSONField("following") following : Long,
            @JSONField("applyList") applyList : Long,
            @JSONField("storyfeed") storyfeed : Long,
            @JSONField("rateSynckey") rateSynckey : Long,
            @JSONField("eink_new") einkNew: Int = 1): Observable<MobileSyncResult>

}
