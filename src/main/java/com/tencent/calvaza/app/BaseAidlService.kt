/*
 * Declares a JSON-encoded POST to /updateConfig that sends gapToken and deviceId as named fields
 * and yields an Observable of BooleanResult.
 */
package com.tencent.calvaza.app

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import rx.Observable

interface BaseAidlService {
    @JSONEncoded
    @POST("/updateConfig")
    fun uploadNewGapToken(@JSONField("gapToken") gapToken: Long, @JSONField("deviceId") deviceID: String): Observable<BooleanResult>
}
