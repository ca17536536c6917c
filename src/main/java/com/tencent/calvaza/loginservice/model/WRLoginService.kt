/*
 * Declares Retrofit endpoints for the login backend, and each one returns an rx Observable. Login
 * and token refresh both POST a JSON body to the same /login path, and both parse the reply into
 * LoginInfo. The two calls differ only in the fields they send. Each POST sends the device id, the
 * trackId, a timestamp, a random number and a signature. The WeChat ticket is fetched with a GET.
 */
package com.tencent.calvaza.loginservice.model

import com.tencent.calvaza.loginservice.domain.LoginInfo
import com.tencent.calvaza.loginservice.domain.TicketResult

import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Serial

import rx.Observable

interface WRLoginService {

    /**
     * The imeiId argument is sent under the trackId key. isFromQrcode, isAutoLogout, deviceName
     * and deviceType have defaults, so callers may leave them out.
     */
    @JSONEncoded
    @POST("/login")
    fun login(@JSONField("code") code: String,
              @JSONField("deviceId") deviceId: String,
              @JSONField("trackId") imeiId: String,
              @JSONField("timestamp") timestamp: Long,
              @JSONField("random") random: Int,
              @JSONField("signature") signature: String,
              @JSONField("isFromQrcode") isFromQrcode: Int = 0,
              @JSONField("isAutoLogout") isAutoLogout: Int = 0,
              @JSONField("deviceName") deviceName: String = "",
              @JSONField("deviceType") deviceType:Int = 0): Observable<LoginInfo>

    @JSONEncoded
    @Serial
    @POST("/login")
    fun refreshToken(@JSONField("refreshToken") refreshToken: String,
                     @JSONField("deviceId") deviceId: String,
                     @JSONField("wxToken") wxToken: Int?,
                     @JSONField("inBackground") inBackground: Int,
                     @JSONField("trackId") imeiId: String,
                     @JSONField("kickType") kickType: Int,
                     @JSONField("refCgi") refCgi: String,
                     @JSONField("timestamp") timestamp: Long,
                     @JSONField("random") random: Int,
                     @JSONField("signature") signature: String,
                     @JSONField("deviceName") deviceName: String = ""): Observable<LoginInfo>

    /**
     * The nonce is sent as a query parameter, and the reply is parsed into TicketResult.
     */
    @GET("/wxticket")
    fun wxTicket(@Query("nonceStr") nonceStr: String): Observable<TicketResult>
}
