/*
 * Retrofit service for the account endpoints, and every call returns an RxJava 1 Observable. The
 * POST methods carry the JSONEncoded annotation, and each of their arguments is named by a
 * JSONField. The GET methods pass their arguments as Query parameters instead. updateConfig and
 * UnbindHubToken post to the same path and differ only in the field sent next to deviceId.
 */
package com.tencent.calvaza.accountservice.model

import com.alibaba.fastjson.JSONObject
import com.tencent.calvaza.accountservice.domain.Configure
import com.tencent.calvaza.accountservice.domain.WxInfoResult
import com.tencent.calvaza.model.domain.UserInfo
import com.tencent.calvaza.modelComponent.networkDomain.UpdateConfig
import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

/**
 * In syncUserInfoRemote every query flag after vid defaults to 1, so a Kotlin call that passes
 * only vid sends all seven flags as 1.
 */
interface BaseAccountService {

    /**
     * Posts content, vDesc and nick, and answers with a WxInfoResult rather than UpdateConfig.
     */
    @JSONEncoded
    @POST("/user/signature")
    fun Signature(@JSONField("content") content: String,
                  @JSONField("vDesc") vDesc: String,
                  @JSONField("nick") nick: String
    ): Observable<WxInfoResult>


    /**
     * 更新配置
     */
    @JSONEncoded
    @POST("/updateConfig")
    fun updateConfig(@JSONField("accountsets") accountsets: JSONObject,
                     @JSONField("deviceId") deviceID: String): Observable<UpdateConfig>


    /**
     * 解除hubToken绑定
     */
    @JSONEncoded
    @POST("/updateConfig")
    fun UnbindHubToken(@JSONField("disHubToken") hubToken: Long,
                       @JSONField("deviceId") deviceID: String): Observable<UpdateConfig>


    /**
     * 获取当前账号的配置
     */

    @GET("/config")
    fun syncConfig(@Query("synckey") synckey: Long): Observable<Configure>

    /**
     * 获取某个用户的信息
     */
    @GET("/user/profile")
    fun syncUserInfoRemote(@Query("userVid") vid: String,
                           @Query("gender") gender: Int = 1,
                           @Query("signature") signature: Int = 1,
                           @Query("vDesc") vDesc: Int = 1,
                           @Query("totalReadingTime") totalReadingTime: Int = 1,
                           @Query("currentReadingTime") currentReadingTime: Int = 1,
                           @Query("isBlackMe") isBlackMe: Int = 1,
                           @Query("isInBlackList") isInBlackList: Int = 1): Observable<UserInfo>

}
