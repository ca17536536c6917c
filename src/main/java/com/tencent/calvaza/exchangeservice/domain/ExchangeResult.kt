/*
 * Response model for exchange calls.
 */
package com.tencent.calvaza.exchangeservice.domain

/**
 * Every field is mutable with a zero or null default, so fields missing from a response keep those
 * defaults.
 */
class ExchangeResult() {

    companion object {
        private val TAG = "ExchangeResult"
    }

    var readingTime: Int = 0
    var ttsTime: Int = 0
    var canExchange: Double = 0.0
    var exchanged: Double = 0.0
    var max: Double = 0.0
    var rule: String? = null
    var ruleDetail: String? = null
    var notEnoughTips: String? = null
    var actually: Double = 0.0
    var succmsg: String? = null
    var balance: Double = 0.0
    var expiringTime: Long = 0
    var shareType: Int = 0

    /**
     * Prints every data field in declaration order but leaves out TAG.
     */
    override fun toString(): String {
        return "ExchangeResult(readingTime=$readingTime, ttsTime=$ttsTime, canExchange=$canExchange, exchanged=$exchanged, max=$max, rule=$rule, ruleDetail=$ruleDetail, notEnoughTips=$notEnoughTips, actually=$actually, succmsg=$succmsg, balance=$balance, expiringTime=$expiringTime, shareType=$shareType)"
    }

}
