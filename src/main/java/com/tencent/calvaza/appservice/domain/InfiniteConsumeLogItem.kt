/*
 * Log item of type 6 named infiniteConsume. Its Message holds optional book and lecture
 * consumption records, and each record inherits price and payType from ConsumeInfo.
 */
package com.tencent.calvaza.appservice.domain

import com.google.common.primitives.Longs
import com.tencent.calvaza.model.domain.Review

class InfiniteConsumeLogItem @JvmOverloads constructor(var msg: Message = Message()) : CGILogItem(6, "infiniteConsume") {

    class Message @JvmOverloads constructor(var book: BookConsumeInfo? = null, var lecture: LectureConsumeInfo? = null)

    open class ConsumeInfo @JvmOverloads constructor(var price: Int = 0, var payType: Int = 0)

    class BookConsumeInfo @JvmOverloads constructor(var bookId: String = "", var chapterUid: Int = 0, price: Int = 0, payType: Int = 0) :
            ConsumeInfo(price, payType)

    /**
     * Copies price, payType, bookId and reviewId from the Review at construction.
     */
    class LectureConsumeInfo @JvmOverloads constructor(private val review: Review = Review())
        : ConsumeInfo(review.payInfo.price, review.payInfo.payType) {
        var bookId = review.book.bookId
        /**
         * Longs.tryParse returns null for non-numeric text, so such a userVid becomes 0L.
         */
        var authorVid: Long = Longs.tryParse(review.author.userVid) ?: 0L
        var reviewId = review.reviewId
    }
}
