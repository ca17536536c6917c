/*
 * Records the book and chapter needing payment, with the HTTP failure as cause.
 */
package com.tencent.calvaza.book.exception

import retrofit2.HttpException

class NeedPayException(
    val bookId: String,
    val chapterUid: Int,
    override val cause: HttpException
) : RuntimeException(cause) {

    companion object {
        private const val serialVersionUID = 1L
    }

    var resetPay = false   //是否重新购买章节
}
