/*
 * Keeps three balances, each paired with a flag that its setter raises, so callers can tell an
 * assigned zero from one never set.
 */
package com.tencent.calvaza.payservice.domain

open class AccountBalance {
    var setBalance = false
    var setGiftBalance = false
    var setPeerBalance = false
    var balance: Double = 0.0
      set(value) {
          field = value
          setBalance = true
      }
    var giftBalance: Double = 0.0
      set(value) {
          field = value
          setGiftBalance = true
      }
    var peerBalance: Double = 0.0
      set(value) {
          field = value
          setPeerBalance = true
      }
}
