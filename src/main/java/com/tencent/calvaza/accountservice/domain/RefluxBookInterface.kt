/*
 * Common contract for recalled-book data: the book, share settings, expiry in seconds, flags, a
 * validity check and a debug text.
 */
package com.tencent.calvaza.accountservice.domain

import com.tencent.calvaza.model.domain.Book

interface RefluxBookInterface {
    var book: Book?
    var shareType: Int
    var timeUntil: Long
    var hasClickClose: Int
    var hasBlink: Int
    var shareTitle: String?
    var shareDesc: String?
    var shareIcon: String?
    fun isValid(): Boolean
    fun toReadableString(): String
}
