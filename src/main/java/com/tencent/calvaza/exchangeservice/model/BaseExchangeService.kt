/*
 * Declares an annotated HTTP API returning RxJava Observables: two JSON-encoded POSTs to /exchange
 * and a GET to /book/recommend carrying a balance query parameter.
 */
package com.tencent.calvaza.exchangeservice.model

import com.tencent.calvaza.exchangeservice.domain.ExchangeResult
import com.tencent.calvaza.exchangeservice.domain.RecommendBookList
import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

interface BaseExchangeService {
    @JSONEncoded
    @POST("/exchange")
    fun Exchange(@JSONField("pf") pf: String, @JSONField("zoneid") zoneid: String, @JSONField("weibi") weibi: Float): Observable<ExchangeResult>

    /**
     * Same path and same pf and zoneid fields as Exchange; only the third body field, unread
     * instead of weibi, tells the two requests apart.
     */
    @JSONEncoded
    @POST("/exchange")
    fun GetExchangeParams(@JSONField("pf") pf: String, @JSONField("zoneid") zoneid: String, @JSONField("unread") unread: Int): Observable<ExchangeResult>

    @GET("/book/recommend")
    fun recommend(@Query("balance") balance: Double): Observable<RecommendBookList>
}
