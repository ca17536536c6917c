package com.tencent.calvaza.pay.model

/**
 * The server's answer to buying one lecture review (/pay/buyReview), also one entry of the
 * "reviews" list of a batch purchase (LectureReviewsBalanceList): the review bought and the
 * account's balances after the purchase (from AccountBalance). myzy is the lecture-gift mark
 * the purchase was made with (1: the purchase brings a gift for the review).
 */
class LectureBalance : AccountBalance() {
    var reviewId: String? = null
    var myzy: Int = 0
    /** The price paid; -1 when the answer gave none. */
    var price: Float = -1f
}
