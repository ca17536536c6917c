/*
 * Log record of type 3 named "mpReading"; its nested message keeps the four nullable IDs passed at
 * construction.
 */
package com.tencent.calvaza.app

import com.tencent.calvaza.appservice.domain.CGILogItem

class MpReadItem(bookId: String?, reviewId: String?, from: String?, fromReviewId: String?) : CGILogItem(3, "mpReading") {
    class Message(val bookId: String?, val reviewId: String?, val from: String?, val fromReviewId: String?)
    val msg: Message = Message(bookId, reviewId, from, fromReviewId)
}
