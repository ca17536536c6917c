/*
 * Shapes the streams of lock calls used for friend-assisted unlocking, and forwards every
 * BaseLockService member to delegate through Kotlin delegation. Each method starts one call and
 * then adds a side effect, or logs the response and maps it to its lockId.
 */
package com.tencent.calvaza.pay.model

import android.util.Log
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.pay.model.BaseLockService.LockType
import com.tencent.calvaza.util.WRLog

import rx.Observable

class LockService(private val delegate: BaseLockService): CalvaZaKotlinService(), BaseLockService by delegate {

    /**
     * 最新一次发起人分享的章节锁定信息
     */
    fun getLastestInviteLockInfo(bookId: String): Observable<InviteLockInfo> {
        // doOnNext runs the action as a side effect for each emitted InviteLockInfo and passes the
        // item downstream unchanged.
        return GetLockInfo(bookId)
                .doOnNext(GetLastestInviteLockInfoAction(bookId))
    }

    /**
     * 发起朋友帮我解锁章节
     */
    fun inviteFriendLockBook(bookId: String, chapterUid: Int): Observable<String> {
        // The single chapter is sent as a one-element list, and the response is logged and then
        // reduced to its lockId.
        return InviteLockBook(LockType.Book.value(), AccountManager.getInstance().currentLoginAccountVid, bookId, listOf(chapterUid))
                .map {
                    WRLog.log(Log.INFO, TAG, "lock book:$bookId chapterUid:$chapterUid lockId:${it.lockId}")
                    it.lockId
                }
    }

    /**
     * 发起朋友帮我解锁书评
     */
    fun inviteFriendLockLecture(bookId: String, reviewId: String): Observable<String> {
        // Unlike the book call, this one passes the current account vid through toInt() and uses
        // the Lecture lock type.
        return InviteLockLecture(LockType.Lecture.value(), AccountManager.getInstance().currentLoginAccountVid.toInt(), bookId, listOf(reviewId))
                .map {
                    WRLog.log(Log.INFO, TAG, "lock lecture:$bookId reviewId:$reviewId lockId:${it.lockId}")
                    it.lockId
                }
    }
}
