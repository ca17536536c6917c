/*
 * Builds the message for a CGI log item of type infiniteConsume. Its Message carries the price and
 * pay type of either a book chapter purchase or a lecture purchase.
 */
package com.tencent.calvaza.app

import com.tencent.calvaza.appservice.domain.CGILogItem

import com.tencent.calvaza.model.domain.Review

class InfiniteConsumeLogItem @JvmOverloads constructor(
        var msg: Message = Message()
) : CGILogItem(6, "infiniteConsume") {
    open class ConsumeInfo @JvmOverloads constructor(var price: Int = 0,
                                                     var payType: Int = 0)

    class BookConsumeInfo @JvmOverloads constructor(var bookId: String = "",
                                                    var chapterUid: Int = 0,
                                                    price: Int = 0,
                                                    payType: Int = 0
    ) : ConsumeInfo(price, payType)

    /**
     * Copies its fields from the review when constructed, so later changes to the review are not
     * seen here.
     */
    class LectureConsumeInfo @JvmOverloads constructor(
            private val review: Review = Review()
    ) : ConsumeInfo(review.payInfo.price, review.payInfo.payType) {
        var bookId = review.book.bookId
        /**
         * A non-numeric vid falls back to 0: "12345" gives 12345, "abc" gives 0.
         */
        var authorVid: Long = review.author.userVid.toLongOrNull(10) ?: 0L
        var reviewId = review.reviewId
    }

    class Message @JvmOverloads constructor(var book: BookConsumeInfo? = null,
                                            var lecture: LectureConsumeInfo? = null)
}
