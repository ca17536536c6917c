package com.tencent.calvaza.pay.model

/**
 * 购买 历史的 object
 */
object BuyHistoryType {
    /**
     * 购买的是书籍
     */
    const val BUY_BOOK = 1

    /**
     * 购买的是课程
     */
    const val BUY_LECTURE = 2

    /**
     * Feature purchase, numbered after book (1) and lecture (2).
     */
    const val BUY_FEATURE = 3
}
