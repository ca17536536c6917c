/*
 * Mutable ticket response with a timestamp, a signature and expires_in, which defaults to 0.
 */
package com.tencent.calvaza.account.domain

class TicketResult {
    var timeStamp: String? = null
    var signature: String? = null
    var expires_in: Int = 0

    override fun toString(): String {
        return "TicketResult(timeStamp=$timeStamp, signature=$signature, expires_in=$expires_in)"
    }
}
