package com.tencent.calvaza.exchange.Action

import com.tencent.calvaza.exchange.model.ExchangeResult
import com.tencent.calvaza.exchange.model.ExchangeServices
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers

import kotlin.jvm.JvmStatic

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers

class ExchangeAction {
    companion object {
        @JvmStatic
        fun getExchange(weibi: Float, subscriber: Subscriber<ExchangeResult>) {
            // The request runs on the background scheduler; the subscriber gets results and errors
            // on the main thread.
            WRKotlinService.of(ExchangeServices::class.java).exchange(weibi)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(WRSchedulers.background())
                .subscribe(subscriber)
        }

        fun getExchangeDatas(unread: Int, subscriber: Subscriber<ExchangeResult>) {
            WRKotlinService.of(ExchangeServices::class.java).getExchangeParams(unread)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(WRSchedulers.background())
                .subscribe(subscriber)
        }
    }
}
