/*
 * Plain holder for an item's price, its sold-out and paid flags, and its payment type.
 */
package com.tencent.calvaza.model.customize

class PayInfo {

    var price = 0

    var isSoldout: Boolean = false

    var isPaidOffline: Boolean = false

    var isPaid: Boolean = false

    /**
     * 付费类型
     */
    var payType: Int = 0

}
