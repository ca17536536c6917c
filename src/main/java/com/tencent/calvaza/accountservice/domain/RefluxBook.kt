/*
 * Holds a recalled book with its share type, expiry and display flags, and decides whether it
 * should still be shown. isValid needs a book, an expiry of 0 or still in the future, and
 * hasClickClose still at 0, and it logs each check through WRLog. The secondary constructor copies
 * all eight interface properties, so any RefluxBookInterface can be turned into this class.
 */
package com.tencent.calvaza.accountservice.domain

import android.util.Log
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.util.WRLog
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 召回的书
 */
class RefluxBook() : RefluxBookInterface {
    companion object {
        private const val TAG: String = "RefluxBook"

        const val SHARE_TYPE_FREE_GET = 0
        const val SHARE_TYPE_SHARE_FRIEND = 1
        const val SHARE_TYPE_SHARE_TIMELINE = 2
    }
    override var book: Book? = null
    override var shareType: Int = SHARE_TYPE_FREE_GET
    /**
     * Expiry in seconds since the epoch; 0 means it never expires.
     */
    override var timeUntil: Long = 0
    override var hasClickClose: Int = 0
    override var hasBlink: Int = 0
    override var shareTitle: String? = null
    override var shareDesc: String? = null
    override var shareIcon: String? = null

    override fun isValid(): Boolean {
        // The value is multiplied by 1000 because timeUntil is in seconds and the clock is in
        // milliseconds, so 1700000000 becomes 1700000000000 ms. Any nonzero hasClickClose makes
        // the book invalid.
        val valid =
            (book != null && (timeUntil == 0L || timeUntil * 1000 > System.currentTimeMillis()) && hasClickClose == 0)
        WRLog.log(
            Log.INFO,
            TAG,
            "isValid=${valid}(book=${book?.bookId},timeUntil=${timeUntil},hasClickClose=${hasClickClose})",
        )
        return valid
    }

    override fun toReadableString(): String {
        // A timeUntil of 0 prints as the epoch start in local time.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return "book=(${book?.bookId}, ${book?.title})" +
        "\nshareType=${shareType}" +
        "\ntimeUntil=${format.format(Date(timeUntil * 1000))}" +
        "\nhasBlink=${hasBlink}" +
        "\nhasClickClose=${hasClickClose}"
    }

    constructor(refluxBookInterface: RefluxBookInterface) : this() {
        this.book = refluxBookInterface.book
        this.shareType = refluxBookInterface.shareType
        this.timeUntil = refluxBookInterface.timeUntil
        this.hasClickClose = refluxBookInterface.hasClickClose
        this.hasBlink = refluxBookInterface.hasBlink
        this.shareTitle = refluxBookInterface.shareTitle
        this.shareDesc = refluxBookInterface.shareDesc
        this.shareIcon = refluxBookInterface.shareIcon
    }
}
