/*
 * Wraps a payment-required HttpException together with its book and chapter; cause is re-typed as
 * HttpException, and resetPay is a flag the creator sets.
 */
package com.tencent.calvaza.bookdownloadservice.exception

import retrofit2.HttpException

class NeedPayException(val bookId: String, val chapterUid: Int,
                       cause: HttpException) : RuntimeException(cause) {
    var resetPay = false

    override val cause: HttpException
        get() = super.cause as HttpException

    companion object {
        private val serialVersionUID = 1L
    }
}
