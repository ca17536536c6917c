/*
 * Contract for a card's mutable type and day count.
 */
package com.tencent.calvaza.accountservice.domain

interface MCardInfoInterface {
    var type: String
    var day: Int
}
