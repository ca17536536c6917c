package com.tencent.calvaza.model.customize

/**
 * A book's short-time free reading, as the server sends it inside the book (stored as JSON in
 * Book.shortTimeRead): active is 1 while the offer is on, expireTime is when it ends, in epoch
 * seconds (0 when none).
 */
class ShortTimeRead {
    var active: Int = 0

    var expireTime: Long = 0L

    override fun toString(): String {
        return "ShortTimeRead(active=$active, expireTime=$expireTime)"
    }
}
