/*
 * Holder for the response to both exchange requests. It is filled by field name, and fields
 * missing from the reply keep their zero or null defaults. toString lists every field, so a logged
 * result shows the whole reply, including rule texts, tips, success message, balance and share
 * type.
 */
package com.tencent.calvaza.exchange.model

class ExchangeResult {

    companion object {
        private val TAG = ExchangeResult::class.java.simpleName
    }

    var readingTime = 0
    var ttsTime = 0
    var canExchange = 0.0
    var exchanged = 0.0
    var max = 0.0
    var rule: String? = null
    var ruleDetail: String? = null
    var notEnoughTips: String? = null
    var actually = 0.0
    var succmsg: String? = null
    var balance = 0.0
    var expiringTime: Long = 0
    var shareType = 0

    override fun toString(): String {
        return "ExchangeResult(" +
                "readingTime=$readingTime," +
                " ttsTime=$ttsTime," +
                " canExchange=$canExchange," +
                " exchanged=$exchanged," +
                " max=$max," +
                " rule=$rule," +
                " ruleDetail=$ruleDetail," +
                " notEnoughTips=$notEnoughTips," +
                " actually=$actually," +
                " succmsg=$succmsg," +
                " balance=$balance," +
                " expiringTime=$expiringTime," +
                " shareType=$shareType)"
    }
}
