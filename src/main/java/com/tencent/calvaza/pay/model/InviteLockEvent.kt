package com.tencent.calvaza.pay.model

class InviteLockEvent {
    private val TAG = InviteLockEvent::class.java.simpleName
    private var info: InviteLockInfo? = null
    private val CAN_LOCK = 1
    private var SHARE_TO_NO_WHERE = 0

    fun isBookCanInviteLock(bookId: String): Boolean {
        // Without info this is always false; chapters must be exactly 1 and the chapter share type
        // above zero.
        return info?.let { inviteLockInfo ->
            inviteLockInfo.bookId == bookId
                    && inviteLockInfo.chapters == CAN_LOCK
                    && inviteLockInfo.chapterShareType > SHARE_TO_NO_WHERE
        } ?: false
    }
}
