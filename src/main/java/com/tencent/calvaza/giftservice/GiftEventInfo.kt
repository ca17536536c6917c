/*
 * Plain holder of two flags that GiftEvent treats as on when 1.
 */
package com.tencent.calvaza.giftservice

class GiftEventInfo {
    /**
     * 购买赠书
     */
    var myzy = 0

    /**
     * 购买送赠书
     */
    var myzy_pay = 0
}
