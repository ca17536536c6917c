package com.tencent.calvaza.gift.model;

import com.google.common.base.Strings;
import com.tencent.calvaza.model.domain.GiftEventInfo;
import com.tencent.calvaza.network.WRKotlinService;
import com.tencent.calvaza.util.WRSchedulers;

import rx.Observable;

/**
 * Gift-event state for a page. The buy-win flags stay false until a non-null GiftEventInfo is set.
 */
public class GiftEvent {


    private boolean mBuyBookInPage = false;
    private GiftEventInfo mGiftEventInfo;

    public void setPaidInPage(boolean paid) {
        mBuyBookInPage = paid;
    }

    public boolean isPaidInPage() {
        return mBuyBookInPage;
    }

    /**
     * loaded() is checked first, so a missing info gives false instead of a null dereference.
     */
    public boolean isBuyWin() {
        return loaded() && mGiftEventInfo.getMyzy() == 1;
    }

    public boolean isBuySendWin() {
        return loaded() && mGiftEventInfo.getMyzy_pay() == 1;
    }

    public boolean loaded() {
        return mGiftEventInfo != null;
    }

    public GiftEventInfo getGiftEventInfo() {
        return mGiftEventInfo;
    }

    public void setGiftEventInfo(GiftEventInfo info) {
        mGiftEventInfo = info;
    }

    public void queryGiftBook(String giftId) {
        if (Strings.isNullOrEmpty(giftId)) {
            return;
        }
        GiftService giftService = WRKotlinService.of(GiftService.class);
        // Load errors are replaced by an empty stream, so the subscriber gets no item and no
        // error. The work runs on the background scheduler.
        giftService.loadGiftDetail(giftId).onErrorResumeNext(Observable.empty())
                .subscribeOn(WRSchedulers.background())
                .subscribe(new GiftEvent$1(this));
    }

}
