/*
 * Holds the price, paid and sold-out flags, pay type and offline-paid flag.
 */
package com.tencent.calvaza.pay.model

class PayInfo {
    var price: Int = 0

    var isPaid = false

    // 付费是否下线
    var isSoldout = false

    var payType: Int = 0
    // 是否离线付费
    var isPaidOffline = false
}
