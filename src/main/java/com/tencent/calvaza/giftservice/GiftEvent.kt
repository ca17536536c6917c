/*
 * Keeps the gift-event flags of a book and starts a background request for gift details. Both
 * flags read false until setGiftEventInfo supplies info, because a null info never equals 1.
 */
package com.tencent.calvaza.giftservice

import com.tencent.calvaza.BackgroundScheduler
import com.tencent.calvaza.network.WRKotlinService
import rx.Observable

class GiftEvent {
    private var mGiftEventInfo: GiftEventInfo? = null
    var isPaidInPage : Boolean = false
    val isBuyWin: Boolean
        get() = mGiftEventInfo?.myzy == 1

    val isBuySendWin: Boolean
        get() = mGiftEventInfo?.myzy_pay == 1

    fun setGiftEventInfo(giftEventInfo: GiftEventInfo?) {
        mGiftEventInfo = giftEventInfo
    }
    fun queryGiftBook(b: String?) {
        if (b == null || b.isEmpty()) {
            return
        }
        // Fire and forget: errors become an empty stream, and nothing here consumes the loaded
        // result.
        BackgroundScheduler.subscribeOnBackground(
                WRKotlinService.of(GiftService::class.java).loadGiftDetail(b),
                "this.subscribeOn(WRSchedulers.background())")
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
    }
}
