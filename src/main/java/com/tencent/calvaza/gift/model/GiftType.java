/*
 * Gift kinds with integer codes; NORMAL's MAX_VALUE lies outside the 0–2 codes.
 */
package com.tencent.calvaza.gift.model;

public enum GiftType{
    /** 普通赠书 */
    NORMAL(Integer.MAX_VALUE),
    WIN_WIN_GIFT_TYPE(0),
    FREE_GIFT_TYPE(1),
    BUY_WIN(2);
    private int type;

    GiftType(int giftType) {
        type = giftType;
    }

    public final int value() {
        return type;
    }
}
