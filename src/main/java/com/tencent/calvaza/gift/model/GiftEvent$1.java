/*
 * Callback that receives the PresentDetail loaded for a gift, holding its owning GiftEvent.
 */
package com.tencent.calvaza.gift.model;

import com.tencent.calvaza.model.domain.PresentDetail;

import rx.functions.Action1;

class GiftEvent$1 implements  Action1<PresentDetail> {
    final GiftEvent this$0;

    GiftEvent$1(GiftEvent giftEvent) {
        this$0 = giftEvent;
    }

    @Override
    public void call(PresentDetail giftDetail) {

    }
}
