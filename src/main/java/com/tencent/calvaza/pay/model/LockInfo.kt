package com.tencent.calvaza.pay.model

/**
 * The server's answer to asking friends to unlock a book's chapter or a lecture (/lock/send):
 * the id of the lock made, which LockService hands on to the share.
 */
class LockInfo {
    var lockId: String = ""
}
