/*
 * Retrofit declaration of the exchange endpoints. Two JSON-encoded POSTs to /exchange differ only
 * in sending a weibi amount or an unread count. A GET fetches recommendations for a balance.
 * ExchangeServices supplies pf and zoneid.
 */
package com.tencent.calvaza.exchange.model

import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query

import rx.Observable

interface BaseExchangeService {
    @JSONEncoded
    @POST("/exchange")
    fun Exchange(@JSONField("pf") pf:String, @JSONField("zoneid") zoneid: String, @JSONField("weibi") weibi: Float): Observable<ExchangeResult>

    @JSONEncoded
    @POST("/exchange")
    fun GetExchangeParams(@JSONField("pf") pf: String, @JSONField("zoneid") zoneid: String, @JSONField("unread") unread: Int): Observable<ExchangeResult>

    @GET("/book/recommend")
    fun recommend(@Query("balance") balance: Double): Observable<RecommendBookList>
}
