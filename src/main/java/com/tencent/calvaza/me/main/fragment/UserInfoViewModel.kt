/*
 * Builds the data for a user-info screen and publishes it through two LiveData streams:
 * reading-time figures, and a triple of account balance, membership label template and the number
 * to fill that template. refreshBalanceAndMemberInfo zips the balance request with loadMemberInfo,
 * which loads the member card summary and picks a label by a fixed order of cases. refreshReadTime
 * fetches the current user's info and copies its reading times into a new ReadTime. Both run on
 * the background scheduler, publish with postValue because they are off the main thread, and turn
 * errors into empty streams, so a failure leaves the previous LiveData value in place.
 */
package com.tencent.calvaza.me.main.fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.account.permanentMemberShip
import com.tencent.calvaza.accountservice.domain.freeRemainDays
import com.tencent.calvaza.accountservice.domain.payingRemainDays
import com.tencent.calvaza.accountservice.domain.remainDays
import com.tencent.calvaza.accountservice.domain.isExpiredToday
import com.tencent.calvaza.accountservice.domain.isPayingExpiredToday
import com.tencent.calvaza.accountservice.model.AccountService
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.membercardservice.domain.MemberShipCard
import com.tencent.calvaza.membercardservice.model.MemberCardService
import com.tencent.calvaza.model.customize.MemberCardSummary
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.payservice.domain.AccountBalance
import com.tencent.calvaza.payservice.model.PayService
import com.tencent.calvaza.util.rxutilies.ObservableWrapper
import moai.rx.ObservableResult
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.ThreeData
import org.jetbrains.anko.AnkoLogger
import rx.Observable

class UserInfoViewModel : ViewModel(), AnkoLogger, GetCurrentUserAction {
    /**
     * Mutable holder filled inside apply; every field starts at 0, so anything not set from the
     * response reads as zero.
     */
    class ReadTime{
        var currentReadingTime: Long = 0L
        var totalReadingTime: Long = 0L
        var einkCurrentReadingTime: Long = 0L
        var einkTotalReadingTime: Long = 0L
    }

    private val _readTimeLiveData = MutableLiveData<ReadTime>()
    /**
     * First is the balance, second is the label template, which may hold %d, and third is the
     * number for that %d, or 0 when the label has no placeholder.
     */
    private val _accountInfoLiveData = MutableLiveData<ThreeData<Double, String, Int>>()
    val accountInfoLiveData: LiveData<ThreeData<Double, String, Int>>
        get() = _accountInfoLiveData
    val readTimeLiveData: LiveData<ReadTime>
        get() = _readTimeLiveData

    /**
     * Reads the locally stored summary and the network summary through
     * ObservableWrapper.wrapDBandNetwork, then maps each summary to a label template and its
     * number.
     */
    private fun loadMemberInfo() =
            ObservableWrapper.wrapDBandNetwork(
                    Observable.fromCallable { AccountManager.getInstance().memberCardSummary },
                    WRKotlinService.of(MemberCardService::class.java)
                            .loadMemberInfoAndSummary()
                            .map { it as MemberCardSummary }
            )
                    .map { it.result as MemberCardSummary}
                    .filter { it != null }
                    .flatMap { memberCardSummary ->
                        val freeRemainDays = 0.coerceAtLeast(memberCardSummary.freeRemainDays)
                        // Clamps to at least 0 the smaller of max(0, remainDays) and
                        // payingRemainDays. For example, remainDays 20 and payingRemainDays 12
                        // gives 12, remainDays -3 and payingRemainDays 10 gives 0, and remainDays
                        // 4 and payingRemainDays -5 gives 0.
                        val payingRemainDays = 0.coerceAtLeast(
                                0.coerceAtLeast(memberCardSummary.remainDays).coerceAtMost(
                                        memberCardSummary.payingRemainDays
                                )
                        )
                        // The first matching case wins: lifetime card, then the free cases for
                        // non-paying users, then the paying cases. An auto-renewing paying card is
                        // reported before its expiry or its remaining days.
                        if (memberCardSummary.permanentMemberShip()) {
                            Observable.just(Pair("终身会员卡", 0))
                        } else if (memberCardSummary.isPaying != 1 && memberCardSummary.isExpiredToday()) {
                            Observable.just(Pair("体验卡 · 今日到期", 0))
                        } else if (memberCardSummary.isPaying != 1 && freeRemainDays > 0) {
                            Observable.just(Pair("体验卡 · 还剩 %d 天", freeRemainDays))
                        } else if (memberCardSummary.isPaying == 1 && memberCardSummary.isMemberCardAutoPay()) {
                            Observable.just(Pair("会员卡 · 连续包月中", 0))
                        } else if (memberCardSummary.isPaying == 1 && memberCardSummary.isPayingExpiredToday()) {
                            Observable.just(Pair("会员卡 · 今日到期", 0))
                        } else if (memberCardSummary.isPaying == 1 && payingRemainDays > 0) {
                            Observable.just(Pair("会员卡 · 还剩 %d 天", payingRemainDays))
                        } else {
                            // No earlier case matched, so the label comes from the price of the
                            // first membership card in the local and synced card list.
                            val memberShipCardList = ObservableWrapper.wrapDBandNetwork(
                                    Observable.fromCallable { WRKotlinService.of(MemberCardService::class.java).getLocalMemberCard() },
                                    WRKotlinService.of(MemberCardService::class.java).syncMemberCardInfo()
                            )
                                    .map {
                                        it.result as List<MemberShipCard>
                                    }
                            memberShipCardList
                                    .map { list ->
                                        list.firstOrNull()?.let {
                                            // A promotional price is used when the card has one.
                                            // An empty list gives 0, which leads to the empty
                                            // label.
                                            if (it.hasPromoDiscountPrice()) it.promoPrice else it.pricePerMonth
                                        } ?: 0
                                    }
                                    .map{ price ->
                                        if (price > 0) {
                                            // The price is divided by 100 with integer division,
                                            // so 1900 and 1950 both give 19.
                                            Pair("会员卡 · %d元/月", price / 100)
                                        } else {
                                            Pair("", 0)
                                        }
                                    }
                        }
                    }

    fun refreshBalanceAndMemberInfo() {
        // Each balance result is paired with a member-info result, and each pair is posted. The
        // zip function returns Unit, so nothing downstream uses its output.
        Observable.zip(
            WRKotlinService.of(PayService::class.java).getAccountBalance(),
            loadMemberInfo()
        ) { accountBalance: ObservableResult<AccountBalance>, pair: Pair<String, Int> ->
            _accountInfoLiveData.postValue(
                ThreeData(
                    accountBalance.result.balance,
                    pair.first,
                    pair.second
                )
            )
        }.subscribeOn(WRSchedulers.background())
            .onErrorResumeNext(SimpleBackgroundErrorHandler<Unit, Nothing>(null))
            .subscribe()
    }

    fun refreshReadTime() {
        // Asks for the info of currentUserVid, which comes from GetCurrentUserAction.
        WRKotlinService.of(AccountService::class.java).getUserInfo(currentUserVid)
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext(NoErrorBackgroundErrorHandler)
                .subscribe({
                    _readTimeLiveData.postValue(
                        ReadTime().apply {
                                   // A null result still posts a ReadTime, with every field 0.
                                   it.result?.let {  userInfo ->
                                       if (userInfo.rankWeek == 1) {
                                           // The current reading time is kept only when rankWeek
                                           // equals 1. Otherwise it stays 0.
                                           currentReadingTime = userInfo.currentReadingTime
                                       }
                                       totalReadingTime = userInfo.totalReadingTime
                                       einkCurrentReadingTime = userInfo.einkWeekRead
                                       einkTotalReadingTime = userInfo.einkTotalRead
                                   }
                        }
                    )
                }, NoErrorAction) {
                    // The completion callback calls NoErrorCompletion, which does nothing.
                    NoErrorCompletion()
                }
    }
}
