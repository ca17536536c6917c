/*
 * Retrofit endpoints: a black-list read chosen by the type query, and follower removal by a vid
 * list in a JSON-encoded POST body.
 */
package com.tencent.calvaza.blacklistservice.model

import com.tencent.calvaza.blacklistservice.domain.BlackListInterface
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

interface BaseBlackListService {

    /**
     * BlackListService passes type 0 for the black list and 1 for the black-me list.
     */
    @GET("/friend/blacklist")
    fun GetBlackList(@Query("type") type: Int): Observable<BlackListInterface>

    @POST("/friend/removeFollowers")
    @JSONEncoded
    fun removeFollowers(@JSONField("vid") vids: List<Int>): Observable<BooleanResult>

}
