/*
 * Exposes the account balance, the membership summary and a monthly member price as read-only
 * LiveData. Each value is loaded by an RxJava chain that a refresh method starts. Each chain
 * subscribes on the background scheduler and writes with postValue, so callers may start it from
 * any thread. refreshMemberInfo and refreshMemberInfoFromNet both write the same member-info
 * field. Errors are dropped silently, except in refreshMemberInfoFromNet, which logs them and can
 * show a toast.
 */
package com.tencent.calvaza.me.main.fragment

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.membercardservice.domain.MemberShipCard
import com.tencent.calvaza.membercardservice.model.MemberCardService
import com.tencent.calvaza.model.customize.MemberCardSummary
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.payservice.domain.AccountBalance
import com.tencent.calvaza.payservice.model.PayService
import com.tencent.calvaza.util.rxutilies.ObservableWrapper
import moai.rx.ObservableResult
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.util.WRLog
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class AccountInfoViewModel: ViewModel() {
    private val TAG = "AccountInfoViewModel"
    /**
     * Mutable backing fields stay private, so values can only be set by the refresh methods in
     * this class.
     */
    private val _balanceLiveData: MutableLiveData<AccountBalance> = MutableLiveData()
    private val _memberInfoLiveData: MutableLiveData<MemberCardSummary> = MutableLiveData()
    private val _pricePerMonthLiveData: MutableLiveData<Int> = MutableLiveData()

    val balanceLiveData: LiveData<AccountBalance> = _balanceLiveData
    val memberInfoLiveData: LiveData<MemberCardSummary> = _memberInfoLiveData
    val pricePerMonthLiveData: LiveData<Int> = _pricePerMonthLiveData

    fun refreshBalance() {
        val payService = WRKotlinService.of(PayService::class.java)
        payService.getAccountBalance()
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext {
                    // On failure the stream ends with no value, so the LiveData keeps what it held
                    // before.
                    Observable.empty()
                }
                .subscribe( { result: ObservableResult<out AccountBalance> ->
                    _balanceLiveData.postValue(result.result)
                }, {}, {})
    }

    fun refreshMemberCard() {
        // The local query runs inside fromCallable, so it is deferred until subscription and runs
        // on the background scheduler.
        ObservableWrapper.wrapDBandNetwork<MutableList<MemberShipCard>>(
                Observable.fromCallable({
                    WRKotlinService.of(MemberCardService::class.java).getLocalMemberCard()
                }),
                WRKotlinService.of(MemberCardService::class.java).syncMemberCardInfo()
        ).map { result: ObservableResult<out List<MemberShipCard>> ->
            val memberCarList = result.result as List<MemberShipCard>
            // Only the first card sets the price; an empty list posts 0 instead of nothing.
            val cardFirst = memberCarList.firstOrNull()
            if (cardFirst != null) {
                // The promo price wins when present, and division by 100 truncates, e.g. 1599
                // becomes 15.
                if (cardFirst.hasPromoDiscountPrice()) cardFirst.promoPrice / 100  else  cardFirst.pricePerMonth / 100
            } else {
                0
            }
        }.subscribeOn(WRSchedulers.background())
        .onErrorResumeNext {
            Observable.empty()
        }
        .subscribe({
            _pricePerMonthLiveData.postValue(it)
        },{},{})
    }

    fun refreshMemberInfo() {
        ObservableWrapper.wrapDBandNetwork<MemberCardSummary>(
                Observable.fromCallable ({
                    // The local summary may be null; the filter below drops a null result so it is
                    // never posted.
                    AccountManager.getInstance().getMemberCardSummary()
                }),
                WRKotlinService.of(MemberCardService::class.java).loadMemberInfoAndSummary().map { it as MemberCardSummary }
        ).map { it.result }
                .filter{ it != null }
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext {
                    Observable.empty()
                }
                .subscribe ( { summery: MemberCardSummary? ->
                    _memberInfoLiveData.postValue(summery)
                }, {}, {})

    }


    fun refreshMemberInfoFromNet(showFailToast: Boolean = false) {

        // This chain has no onErrorResumeNext, so failures reach the error callback below instead
        // of being swallowed.
        WRKotlinService.of(MemberCardService::class.java).loadMemberInfoAndSummary().map { it as MemberCardSummary }
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ memberCardSummary ->
                    _memberInfoLiveData.postValue(memberCardSummary)
                }, {
                    WRLog.log(Log.ERROR, TAG, "refreshMemberInfoFromNet fail", it)
                    // The toast appears only when the caller passes true; the default is false, so
                    // a failure is just logged.
                    if (showFailToast) {
                        Toasts.s("会员卡天数刷新失败，请退出重新尝试")
                    }
                })
    }
}
