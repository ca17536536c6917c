/*
 * Declares the log-report call: one POST to /logReport whose seven arguments each carry a JSON
 * field name, answered with an Observable of BooleanResult; logReportService() builds it.
 */
package com.tencent.calvaza.util.log

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult

import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST

import rx.Observable

interface LogReportService {
    @JSONEncoded
    @POST("/logReport")
    fun report(
        @JSONField("deviceId") deviceId: String?,
        @JSONField("reportMethod") method: Int,
        @JSONField("os") os: String?,
        @JSONField("appver") appver: String?,
        @JSONField("data") data: String?,
        @JSONField("vid") vid: String?,
        @JSONField("model") model: String?
    ): Observable<BooleanResult>
}
