/*
 * Holds three balances, each paired with a flag that its setter raises, so callers can tell an
 * assigned value, even 0.0, from the untouched default.
 */
package com.tencent.calvaza.pay.model

open class AccountBalance {
    var setBalance:Boolean = false
    var balance = 0.0
        set(balance) {
            field = balance
            setBalance = true
        }

    var setGiftBalance:Boolean = false

    var giftBalance = 0.0
        set(giftBalance) {
            field = giftBalance
            setGiftBalance = true
        }

    var setPeerBalance:Boolean = false

    var peerBalance = 0.0
        set(peerBalance) {
            field = peerBalance
            setPeerBalance = true
        }

}
