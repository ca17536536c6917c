package com.tencent.calvaza.pay.fragment

import com.tencent.calvaza.model.customize.ShortTimeRead
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.receiver.TimeChangeReceiver

// expireTime is in seconds; it is cut to the minute and given 30 more minutes
fun ShortTimeRead?.canShortTimeRead(): Boolean =
        this != null
                && active == 1
                && expireTime != 0L &&
                (expireTime / 60 + 30) * 60 > System.currentTimeMillis() / 1000

/**
 * Registers only while short-time reading is still allowed; unregistering does not check, so it
 * can always be called.
 */
fun Book.registerExpireTimer() {
    if (shortTimeRead.canShortTimeRead()) {
        TimeChangeReceiver.registerShortTimeExpired(this)
    }
}

fun Book.unregisterExpireTimer() {
    TimeChangeReceiver.unregisterShortTimeExpired(this)
}
