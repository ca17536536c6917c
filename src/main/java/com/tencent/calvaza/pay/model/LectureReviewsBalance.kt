package com.tencent.calvaza.pay.model

/**
 * The server's answer to taking several lecture reviews at once (/pay/buyReviews, as the free
 * reviews are taken with price 0): the account's balances after the purchase (from
 * AccountBalance) and one entry per review taken, as in LectureReviewsBalanceList.
 */
class LectureReviewsBalance : AccountBalance() {
    var reviews: List<LectureBalance>? = null
}
