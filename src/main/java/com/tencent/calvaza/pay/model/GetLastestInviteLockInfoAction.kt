package com.tencent.calvaza.pay.model

import android.util.Log
import com.tencent.calvaza.util.WRLog
import rx.functions.Action1

/**
 * Runs on the lock info of a book (/lock/info, asked by book id): the answer does not name the
 * book, so it is stamped with the book asked for; InviteLockEvent checks that id before it lets
 * a chapter be unlocked by friends.
 */
internal class GetLastestInviteLockInfoAction(private val bookId: String) : Action1<InviteLockInfo> {
    override fun call(info: InviteLockInfo) {
        info.bookId = bookId
        WRLog.log(Log.INFO, "LockService", "lock info book:$bookId chapters:${info.chapters} chapterShareType:${info.chapterShareType}")
    }
}
