package com.tencent.calvaza.pay.model

import com.tencent.calvaza.network.WRKotlinService

import rx.Observable

/**
 * Asks the server for the book's latest invite-to-unlock info (LockService, /lock/info) and keeps
 * it in this event, so isBookCanInviteLock and isLectureCanInviteLock answer for that book. The
 * stream ends with the info; callers subscribe on their own scheduler and swallow errors.
 */
fun InviteLockEvent.queryInviteLockInfo(bookId: String): Observable<InviteLockInfo> {
    return WRKotlinService.of(LockService::class.java)
            .getLastestInviteLockInfo(bookId)
            .doOnNext { info = it }
}
