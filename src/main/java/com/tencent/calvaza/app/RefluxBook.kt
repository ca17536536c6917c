/*
 * Holds a book offered for reflux sharing, together with its expiry time, share texts and close
 * state. isValid decides whether the offer still applies. toReadableString renders the same values
 * as a multi-line summary.
 */
package com.tencent.calvaza.app

import android.util.Log

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.util.WRLog

import java.text.SimpleDateFormat
import java.util.Date

class RefluxBook {
    var book: Book? = null
    var timeUntil: Long = 0
    var shareIcon: String? = null

    var hasBlink: Int = 0
    var hasClickClose: Int = 0
    var shareTitle: String? = null
    var shareDesc: String? = null
    var shareType: Int = 0


    val isValid: Boolean
        get() {
            // True only when all of these hold: a book is set, hasClickClose is 0, and timeUntil
            // is either 0 (no limit) or a time in seconds still ahead of the clock. For example,
            // timeUntil=100 becomes 100000 ms, which is long past, so the result is false. Each
            // read writes a log line.
            var isValid = book != null && (timeUntil == 0L || timeUntil * 1000 > System.currentTimeMillis()) && hasClickClose == 0
            WRLog.log(Log.INFO, TAG, "isValid=$isValid(book=${book?.bookId}," +
                    "timeUntil=$timeUntil," +
                    "hasClickClose=$hasClickClose" +
                    ")")
            return isValid
        }

    fun toReadableString():String{
        // The pattern uses the default locale and time zone, and a new formatter is built on every
        // call.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val stringBuilder = StringBuilder()
        stringBuilder.append("book=(")
        stringBuilder.append(this@RefluxBook.book?.bookId)
        stringBuilder.append(", ")
        stringBuilder.append(this@RefluxBook.book?.title)
        stringBuilder.append(")\n")

        stringBuilder.append("shareType=")
        stringBuilder.append(this@RefluxBook.shareType)
        stringBuilder.append('\n')

        stringBuilder.append("timeUntil=")
        // A timeUntil of 0, which isValid treats as no limit, prints as the epoch instant in local
        // time.
        stringBuilder.append(format.format(Date(this@RefluxBook.timeUntil*1000)))
        stringBuilder.append('\n')

        stringBuilder.append("hasBlink=")
        stringBuilder.append(this@RefluxBook.hasBlink)
        stringBuilder.append('\n')

        stringBuilder.append("hasClickClose=")
        stringBuilder.append(this@RefluxBook.hasClickClose)

        return stringBuilder.toString()
    }


    companion object {
        const val SHARE_TYPE_FREE_GET = 0
        const val SHARE_TYPE_SHARE_FRIEND = 1
        const val SHARE_TYPE_SHARE_TIMELINE = 2
        private var TAG = "RefluxBook"
    }

}
