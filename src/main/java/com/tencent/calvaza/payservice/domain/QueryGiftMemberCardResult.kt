/*
 * Holds the fields of a gift membership-card query reply; every field is nullable, and res and
 * days default to 0.
 */
package com.tencent.calvaza.payservice.domain

class QueryGiftMemberCardResult {
    var res: Int? = 0
    var showText: String? = null
    var days: Int? = 0
    var buttonText: String? = null
    var cardText: String? = null
    var desc: String? = null
    override fun toString(): String {
        return "res = $res showText = $showText day = $days buttonText = $buttonText cardText = $cardText desc = $desc"
    }
}
