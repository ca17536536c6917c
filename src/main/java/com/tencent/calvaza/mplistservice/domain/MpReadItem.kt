/*
 * Builds a log item of kind 3 named mpReading, carrying book, review, source and source-review ids
 * as its message.
 */
package com.tencent.calvaza.mplistservice.domain

import com.tencent.calvaza.appservice.domain.CGILogItem

class MpReadItem(bookId: String?,
                 reviewId: String?,
                 from: String?,
                 fromReviewId: String?): CGILogItem(3, "mpReading") {

    class Message(val bookId: String?, val reviewId: String?, val from: String?, val fromReviewId: String?)

    val msg = Message(bookId, reviewId, from, fromReviewId)
}
