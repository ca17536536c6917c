/*
 * Forwards uploadNewGapToken unchanged to the wrapped BaseAidlService and returns that service's
 * Observable. The override repeats the interface's POST /updateConfig JSON annotations.
 */
package com.tencent.calvaza.app

import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import rx.Observable

@StabilityInferred(parameters = 0)
class AidlService(private val impl: BaseAidlService) : BaseAidlService {
    @JSONEncoded
    @POST("/updateConfig")
    override fun uploadNewGapToken(@JSONField("gapToken") gapToken: Long, @JSONField("deviceId") deviceID: String): Observable<BooleanResult> {
        return impl.uploadNewGapToken(gapToken, deviceID)
    }
}
