package com.tencent.calvaza.gift.model

import com.tencent.calvaza.model.domain.PresentDetail

import retrofit2.http.GET
import retrofit2.http.Query

import rx.Observable

interface BaseGiftService {
    /**
     * Fetches a single gift's detail by giftId; the result is not stored.
     */
    @GET("/gift/detail")
    fun ViewDetail(@Query("giftId") giftId: String): Observable<PresentDetail>
}
