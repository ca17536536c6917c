/*
 * Holds the status, remaining coupon and count, and the display expiry time that
 * BuyChapterByCoupon returns.
 */
package com.tencent.calvaza.payservice.domain

class Welfare @JvmOverloads constructor(var status: Int = 0, var remainCoupon: Int = 0, var remainCount: Int = 0, var showExpiredTime: Long = 0L)
