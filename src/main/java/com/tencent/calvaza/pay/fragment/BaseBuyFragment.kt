/*
 * Base fragment that keeps a balance display current. Values arrive either pushed through
 * balanceChanged or pulled by refreshAccountBalance, and both paths call refreshBalanceView and
 * then refreshGiftBalanceView with the same numbers. Subscription start and stop calls are
 * forwarded to the subclass's subscribeObserver and unsubscribeObserver.
 */
package com.tencent.calvaza.pay.fragment

import android.util.Log
import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.commonwatcher.BalanceSyncResultWatcher
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.payservice.domain.AccountBalance
import com.tencent.calvaza.payservice.model.PayService
import moai.rx.ObservableResult
import com.tencent.calvaza.util.WRLog
import rx.Subscriber
import rx.subscriptions.CompositeSubscription

@StabilityInferred(parameters = 0)
abstract class BaseBuyFragment @JvmOverloads protected constructor(bAutoSaveArguments: Boolean = false) : CalvaZaFragment(bAutoSaveArguments = bAutoSaveArguments), BalanceSyncResultWatcher {
    /**
     * The total balance view is updated first; the gift view then gets both the total and the gift
     * amount.
     */
    override fun balanceChanged(balance: Double, giftBalance: Double) {
        WRLog.log(Log.DEBUG, TAG, "balanceChanged:$balance giftBalance$giftBalance")
        refreshBalanceView(balance)
        refreshGiftBalanceView(balance, giftBalance)
    }

    fun refreshAccountBalance() {
        // Fetches the balance from PayService. Each result updates the views the same way
        // balanceChanged does, errors are logged and passed to onRefreshBalanceFail, and
        // completion does nothing.
        bindObservable(WRKotlinService.of(PayService::class.java).getAccountBalance(), object : Subscriber<ObservableResult<AccountBalance>>() {
            override fun onCompleted() {

            }

            override fun onError(throwable: Throwable) {
                WRLog.timeLine(Log.DEBUG, TAG, "accountBalanceSubscriber onError:$throwable")
                onRefreshBalanceFail(throwable)
            }

            override fun onNext(balanceResult: ObservableResult<AccountBalance>) {
                WRLog.timeLine(Log.DEBUG, TAG, "refreshBalance:" + balanceResult.result)
                refreshBalanceView(balanceResult.result.balance)
                refreshGiftBalanceView(balanceResult.result.balance, balanceResult.result.giftBalance)
            }
        })
    }

    abstract fun subscribeObserver(subscription: CompositeSubscription)

    abstract fun unsubscribeObserver()

    abstract fun refreshBalanceView(balance: Double)

    /**
     * Does nothing by default; a subclass overrides it when it shows a gift balance.
     */
    protected open fun refreshGiftBalanceView(balance: Double, giftBalance: Double) {

    }

    abstract fun onRefreshBalanceFail(throwable: Throwable)

    /**
     * Passes the shared CompositeSubscription to the subclass, which registers its own observers
     * on it.
     */
    override fun subscribe(subscription: CompositeSubscription) {
        subscribeObserver(subscription)
    }

    override fun unsubscribed() {
        unsubscribeObserver()
    }
}
