/*
 * Integer codes for gift event types, with static predicates that each compare a PresentStatus's
 * event type against one code.
 */
package com.tencent.calvaza.gift.model;

import com.tencent.calvaza.model.domain.PresentStatus;

public class EventType {
    /**
     * 一起读
     */
    public static final int READ_TOGETHER = 1;

    /**
     * 好友互赠
     */
    public static final int WIN_WIN_GIFT = 2;

    /**
     * 免费礼物
     */
    public static final int FREE_GIFT = 3;

    /**
     * 判断是否是好友互赠
     */
    public static boolean isWinWinGift(PresentStatus status) {
        // A null status throws NullPointerException here, and the same holds for the other two
        // predicates.
        return status.getEventType() == WIN_WIN_GIFT;
    }

    /**
     * 判断是否是免费礼物
     */
    public static boolean isFreeGift(PresentStatus status) {
        return status.getEventType() == FREE_GIFT;
    }

    /**
     * 判断是不是一起读
     */
    public static boolean isReadTogether(PresentStatus status) {
        return status.getEventType() == READ_TOGETHER;
    }
}
