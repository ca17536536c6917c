/*
 * Declares one Retrofit POST to /web/qrlogin that sends uid and url as JSON fields and returns an
 * Observable of QrCodeResult.
 */
package com.tencent.calvaza.account.qrlogin.model

import com.tencent.calvaza.qrcode.QrCodeResult

import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST

import rx.Observable

interface BaseQrCodeService {
    @JSONEncoded
    @POST("/web/qrlogin")
    fun qrCodeLogin(
            @JSONField("uid") uid: String,
            @JSONField("url") url: String
    ): Observable<QrCodeResult>
}
