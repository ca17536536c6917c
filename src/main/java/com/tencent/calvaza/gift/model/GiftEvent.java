package com.tencent.calvaza.gift.model;

import com.google.common.base.Strings;
import com.tencent.calvaza.book.BookService;
import com.tencent.calvaza.book.model.BookPromote;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.model.domain.GiftEventInfo;
import com.tencent.calvaza.network.WRKotlinService;
import com.tencent.calvaza.util.WRSchedulers;

import moai.fragment.base.LifeDetection;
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

    /**
     * Reloads the book's info with its gift fields: a BookPromote result carries the event flags
     * (myzy, myzy_pay), which become this page's event info, as the reader's loadBookInfoWithGift
     * and the detail screen's LoadBookInfoFunc read them. Emits this event on the page's
     * scheduler; a result that is no BookPromote leaves the info as it was. A null book emits this
     * event at once.
     */
    public Observable<GiftEvent> queryEventInfo(LifeDetection lifeDetection, Book book) {
        if (book == null) {
            return Observable.just(this);
        }
        return WRKotlinService.of(BookService.class).loadBookInfoWithGift(book)
                .subscribeOn(WRSchedulers.background())
                .map(result -> {
                    if (result instanceof BookPromote) {
                        GiftEventInfo info = new GiftEventInfo();
                        info.setMyzy(((BookPromote) result).getMyzy());
                        info.setMyzy_pay(((BookPromote) result).getMyzy_pay());
                        setGiftEventInfo(info);
                    }
                    return this;
                })
                .observeOn(WRSchedulers.context(lifeDetection));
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
