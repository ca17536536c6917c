/*
 * Wraps a database cursor over one user's lecture rows for a book and turns rows into PayLecture
 * objects on demand. refreshCursor must run before getCount or getItem return data; before that
 * call, and after close, they return 0 and null. update only asks the pay service to sync the
 * purchased lecture list and does not touch the cursor.
 */
package com.tencent.calvaza.pay.cursor

import android.database.Cursor
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.model.domain.PayLecture
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.model.PayService
import rx.Observable

class LectureCursor(private val mBookId: String, private val mUserVid: String) {
    private var mCursor: Cursor? = null
    var position:Int = 0
        private set

    fun close(){
        mCursor?.close()
        mCursor = null
    }

    fun getCount(): Int {
        // The local copy keeps the null check and the count read on the same cursor, even if
        // mCursor is replaced in between.
        val cursor = mCursor
        return if (cursor != null) cursor.count else 0
    }

    fun getItem(position: Int): PayLecture? {
        val cursor = mCursor
        if (cursor != null) {
            this.position = position
            cursor.moveToPosition(position)
            val payLecture = PayLecture()
            payLecture.convertFrom(cursor)
            return payLecture
        }
        return null
    }

    fun refreshCursor() {
        // 先替换为新的游标，再关闭旧的
        val oldCursor = mCursor
        mCursor = WRKotlinService.of(BookService::class.java)
                .getLectureListCursor(mBookId, mUserVid)
        oldCursor?.close()
    }

    fun update(): Observable<Boolean> {
        return WRKotlinService.of(PayService::class.java)
                .syncBuyLectureList(mBookId, mUserVid)
    }
}
