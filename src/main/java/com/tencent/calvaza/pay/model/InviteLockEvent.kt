package com.tencent.calvaza.pay.model

import com.tencent.calvaza.model.domain.Review

class InviteLockEvent {
    private val TAG = InviteLockEvent::class.java.simpleName
    // Kept from the last lock-info query (InviteLockEvent.queryInviteLockInfo, beside this file).
    internal var info: InviteLockInfo? = null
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

    /**
     * Whether friends can be invited to unlock this lecture: the kept info is the book's, names
     * the lecturer's vid and shares lectures somewhere.
     */
    fun isLectureCanInviteLock(bookId: String, review: Review?): Boolean {
        val vid = review?.author?.userVid?.toIntOrNull() ?: return false
        return info?.let { inviteLockInfo ->
            inviteLockInfo.bookId == bookId
                    && inviteLockInfo.lectureVids?.contains(vid) == true
                    && inviteLockInfo.lectureShareType > SHARE_TO_NO_WHERE
        } ?: false
    }
}
