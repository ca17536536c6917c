/*
 * Emits one Boolean per subscription telling whether AccountSettingManager's
 * readTimeExchangeUnreadCount is above zero.
 */
package com.tencent.calvaza.home.view

import com.tencent.calvaza.accountservice.model.AccountSettingManager

import rx.Single
import rx.SingleSubscriber

/**
 * 读时长兑换红点的单次订阅者
 */
internal object ExchangeRedPointSubscriber : Single.OnSubscribe<Boolean> {
    override fun call(t: SingleSubscriber<in Boolean>) {
        // The count is read when the subscription runs; zero or a negative count gives false.
        val hasRed = AccountSettingManager.getInstance().readTimeExchangeUnreadCount > 0
        t.onSuccess(hasRed)
    }
}
