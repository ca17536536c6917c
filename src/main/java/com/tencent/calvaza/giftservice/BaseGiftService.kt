/*
 * Declares the Retrofit endpoint GET /gift/detail, passing giftId as a query parameter and
 * emitting a PresentDetail.
 */
package com.tencent.calvaza.giftservice

import com.tencent.calvaza.model.domain.PresentDetail

import retrofit2.http.GET
import retrofit2.http.Query

import rx.Observable

interface BaseGiftService {
    @GET("/gift/detail")
    fun ViewDetail(@Query("giftId") giftId:String) : Observable<PresentDetail>
}
