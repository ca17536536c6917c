/*
 * Declares the remote endpoints for sign-in as an interface; each call returns an Observable that
 * yields the server's reply. Parameters are bound by the key names in their @JSONField or @Query
 * annotations, so renaming a Kotlin parameter does not change the request. Every POST endpoint
 * carries timestamp, random and signature fields alongside its own payload.
 */
package com.tencent.calvaza.account.model

import com.tencent.calvaza.account.domain.LoginInfo
import com.tencent.calvaza.account.domain.TicketResult

import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Serial

import rx.Observable

interface WRLoginService {

    /**
     * Requests a LoginInfo with only the device id and the signature fields, with no code or
     * token.
     */
    @JSONEncoded
    @POST("/guestLogin")
    fun guest(@JSONField("deviceId") deviceId: String,
              @JSONField("timestamp") timestamp: Long,
              @JSONField("random") random: Int,
              @JSONField("signature") signature: String): Observable<LoginInfo>

    /**
     * Posts to the same path as login and refreshToken, adding the guestVid and guestAccessToken
     * pair to the code, device and track fields.
     */
    @JSONEncoded
    @POST("/login")
    fun guestLogin(@JSONField("code") code: String,
                   @JSONField("deviceId") deviceId: String,
                   @JSONField("trackId") trackId: String,
                   @JSONField("guestVid") guestId: Int,
                   @JSONField("guestAccessToken") guestToken: String,
                   @JSONField("pf") pfInfo: String,
                   @JSONField("timestamp") timestamp: Long,
                   @JSONField("random") random: Int,
                   @JSONField("signature") signature: String): Observable<LoginInfo>

    /**
     * The same request as guestLogin minus the guest fields.
     */
    @JSONEncoded
    @POST("/login")
    fun login(@JSONField("code") code: String,
              @JSONField("deviceId") deviceId: String,
              @JSONField("trackId") trackId: String,
              @JSONField("timestamp") timestamp: Long,
              @JSONField("random") random: Int,
              @JSONField("signature") signature: String): Observable<LoginInfo>

    @Serial
    @JSONEncoded
    @POST("/login")
    fun refreshToken(@JSONField("refreshToken") refreshTokenId: String,
                     @JSONField("deviceId") deviceId: String,
                     @JSONField("wxToken") wxToken: Int?,
                     @JSONField("inBackground") isBackground: Int,
                     @JSONField("trackId") trackId: String,
                     @JSONField("kickType") kickType: Int,
                     @JSONField("refCgi") refCgi: String,
                     @JSONField("timestamp") timestamp: Long,
                     @JSONField("random") random: Int,
                     @JSONField("signature") signature: String): Observable<LoginInfo>

    /**
     * The one GET call; the nonce travels as a query parameter and the reply is a TicketResult
     * rather than a LoginInfo.
     */
    @GET("/wxticket")
    fun wxTicket(@Query("nonceStr") nonceStr: String): Observable<TicketResult>
}
