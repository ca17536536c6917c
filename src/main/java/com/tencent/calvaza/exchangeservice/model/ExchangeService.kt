/*
 * Wraps a BaseExchangeService implementation and forwards each interface call to it unchanged. It
 * adds two shorthand methods that fill in a fixed pf string and zoneid, so callers supply only the
 * amount or the unread count.
 */
package com.tencent.calvaza.exchangeservice.model

import com.tencent.calvaza.exchangeservice.domain.ExchangeResult
import com.tencent.calvaza.exchangeservice.domain.RecommendBookList
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

class ExchangeService(impl: BaseExchangeService) : CalvaZaKotlinService(), BaseExchangeService {
    /**
     * Holds the injected implementation that performs every request; it is assigned once in init
     * and never replaced.
     */
    private val delegate: BaseExchangeService

    init {
        delegate = impl
    }

    /**
     * Both shorthands hardcode the same pf string and zoneid "1"; editing one without the other
     * makes the two calls send different values.
     */
    fun exchange(weibi: Float): Observable<ExchangeResult> {
        return Exchange("wechat_wx-2001-android-100-calvaza", "1", weibi)
    }

    fun getExchangeParams(unread: Int): Observable<ExchangeResult> {
        return GetExchangeParams("wechat_wx-2001-android-100-calvaza", "1", unread)
    }

    @JSONEncoded
    @POST("/exchange")
    override fun Exchange(@JSONField("pf") pf: String, @JSONField("zoneid") zoneid: String, @JSONField("weibi") weibi: Float): Observable<ExchangeResult> {
        return delegate.Exchange(pf, zoneid, weibi)
    }

    @JSONEncoded
    @POST("/exchange")
    override fun GetExchangeParams(@JSONField("pf") pf: String, @JSONField("zoneid") zoneid: String, @JSONField("unread") unread: Int): Observable<ExchangeResult> {
        return delegate.GetExchangeParams(pf, zoneid, unread)
    }

    @GET("/book/recommend")
    override fun recommend(@Query("balance") balance: Double): Observable<RecommendBookList> {
        return delegate.recommend(balance)
    }
}
