/*
 * Adds fixed pf and zoneid values to the two exchange calls and delegates everything else to the
 * Retrofit-built BaseExchangeService it wraps. Callers get it through WRKotlinService.of.
 */
package com.tencent.calvaza.exchange.model

import com.tencent.calvaza.modelComponent.CalvaZaKotlinService

import rx.Observable

class ExchangeServices(impl: BaseExchangeService) : CalvaZaKotlinService(), BaseExchangeService by impl {
    fun exchange(weibi: Float): Observable<ExchangeResult> {
        return Exchange("wechat_wx-2001-android-100-calvaza", "1", weibi)
    }

    fun getExchangeParams(unread: Int): Observable<ExchangeResult> {
        return GetExchangeParams("wechat_wx-2001-android-100-calvaza", "1", unread)
    }

}
