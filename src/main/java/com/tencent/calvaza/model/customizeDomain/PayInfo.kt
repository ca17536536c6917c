/*
 * Holds a price, sold-out and paid flags, and a pay type code.
 */
package com.tencent.calvaza.model.customizeDomain

class PayInfo {
    var price = 0
    var isSoldout = false
    var isPaid = false
    var isPaidOffline = false
    var payType = 0
}
