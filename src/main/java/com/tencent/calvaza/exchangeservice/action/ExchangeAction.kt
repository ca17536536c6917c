/*
 * Starts exchange requests through the ExchangeService network proxy and hands the results to the
 * caller's RxJava subscriber.
 */
package com.tencent.calvaza.exchangeservice.action

import com.tencent.calvaza.exchangeservice.domain.ExchangeResult
import com.tencent.calvaza.exchangeservice.model.ExchangeService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers

object ExchangeAction {
    /**
     * Only this method is static for Java callers. Java code reaches getExchangeDatas through
     * ExchangeAction.INSTANCE.
     */
    @JvmStatic
    fun getExchange(weibi: Float, subscriber: Subscriber<ExchangeResult>) {
        // subscribeOn runs the request on the background scheduler, and observeOn delivers onNext,
        // onError and onCompleted on the Android main thread, so the subscriber can touch views.
        WRKotlinService.of(ExchangeService::class.java)
                .exchange(weibi)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(WRSchedulers.background())
                .subscribe(subscriber)
    }

    fun getExchangeDatas(unread: Int, subscriber: Subscriber<ExchangeResult>) {
        WRKotlinService.of(ExchangeService::class.java)
                .getExchangeParams(unread)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(WRSchedulers.background())
                .subscribe(subscriber)
    }
}
