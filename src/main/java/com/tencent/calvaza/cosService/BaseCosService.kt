/*
 * Declares the COS endpoints as Retrofit calls returning RxJava Observables: one JSON-encoded POST
 * that submits a signed receive request, and two GET overloads of the same credential path.
 */
package com.tencent.calvaza.cosService

import com.tencent.calvaza.cosService.domain.CredentialResult
import com.tencent.calvaza.cosService.domain.ReceiveResult
import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

interface BaseCosService {

    /**
     * Fields are sent in a JSON body. CosService passes the same timestamp and random values it
     * used to obtain the signature.
     */
    @JSONEncoded
    @POST("/cos/receive")
    fun Receive(@JSONField("md5") md5: String?,
                @JSONField("name") name: String?,
                @JSONField("bookId") bookId: String?,
                @JSONField("timestamp") timestamp: Int,
                @JSONField("random") random: Int,
                @JSONField("signature") signature: String): Observable<ReceiveResult>

    @GET("/cos/getcredential")
    fun getCredential(
            @Query("name") fileName: String? = null,
            @Query("suffix") suffix: String? = null,
            @Query("pictype") picType: String? = null,
            @Query("cbid") cbid: String? = null,
            @Query("scene") scene: String? = null
    ): Observable<CredentialResult>

    /**
     * This overload uses the same path as the one above but is keyed by an Int mode. Kotlin picks
     * it when mode is passed.
     */
    @GET("/cos/getcredential")
    fun getCredential(
            @Query("mode") mode: Int,
            @Query("suffix") suffix: String? = null
    ): Observable<CredentialResult>


}
