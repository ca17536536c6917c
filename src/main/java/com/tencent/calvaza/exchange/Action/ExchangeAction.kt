/*
 * Wraps the remote exchange and invite-friend requests in Rx subscriptions. Each method gets a
 * service proxy from WRKotlinService.of, runs the request on the background scheduler and hands
 * results to the caller's subscriber on the Android main thread. getInviteUser can instead pass
 * the request to an owner that binds observables. No state is kept between calls.
 */
package com.tencent.calvaza.exchange.Action

import com.tencent.calvaza.exchange.model.ExchangeResult
import com.tencent.calvaza.exchange.model.ExchangeServices
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.user.friend.model.FriendService
import com.tencent.calvaza.user.friend.model.InviteUser

import kotlin.jvm.JvmStatic

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers

class ExchangeAction {
    companion object {
        @JvmStatic
        fun getExchange(weibi: Float, subscriber: Subscriber<ExchangeResult>) {
            // subscribeOn puts the request on the background scheduler wherever it sits in the
            // chain. observeOn moves only the subscriber's callbacks to the main thread.
            WRKotlinService.of(ExchangeServices::class.java).exchange(weibi)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(WRSchedulers.background())
                .subscribe(subscriber)
        }

        /**
         * The friends the user has invited, delivered to [subscriber] on the main thread. [owner]
         * is the screen asking: when it binds observables (either fragment base's
         * ObservableBindAction) the request is bound to its lifecycle and schedulers.
         */
        @JvmStatic
        fun getInviteUser(owner: Any, subscriber: Subscriber<List<InviteUser>>) {
            val observable = WRKotlinService.of(FriendService::class.java).syncInviteUsers()
            // The fragment-base interface is checked first, so an owner implementing both
            // interfaces is bound through that one.
            when (owner) {
                is com.tencent.calvaza.fragment.base.ObservableBindAction -> owner.bindObservable(observable, subscriber)
                is com.tencent.calvaza.util.action.ObservableBindAction -> owner.bindObservable(observable, subscriber)
                else -> observable
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(WRSchedulers.background())
                        .subscribe(subscriber)
            }
        }

        fun getExchangeDatas(unread: Int, subscriber: Subscriber<ExchangeResult>) {
            WRKotlinService.of(ExchangeServices::class.java).getExchangeParams(unread)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(WRSchedulers.background())
                .subscribe(subscriber)
        }
    }
}
