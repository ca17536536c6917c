package com.tencent.calvaza.mpservice

import android.database.Cursor
import com.tencent.calvaza.model.customizeDomain.RefMpInfo
import com.tencent.calvaza.model.domain.Review
import rx.Observable

interface MpServiceInterface {

    fun AddMpReview(bookId: String, content: String, range: String, type: Int, bookVersion: Int, isPrivate: Int, friendship: Int, refMpInfo: RefMpInfo, abs: String): Observable<Review>

    // Runs block once if the cursor has a first row
    private fun Cursor.moveToFirst(block: () -> Unit) {
        if (moveToFirst()) {
            block()
        }
    }

    // Runs block for the current row and every following one
    private fun Cursor.loop(block: () -> Unit) {
        // The cursor must already be on a row, because the block runs once before moveToNext is
        // checked.
        do {
            block()
        } while (moveToNext())
    }

    /**
     * The block's receiver is a zero-based counter that starts at the current row, not at the
     * cursor position.
     */
    private fun Cursor.loopIndex(block: Int.() -> Unit) {
        var index = 0
        loop {
            index.block()
            index++
        }
    }

    /**
     * Visits every row from the first. On an empty cursor the block never runs.
     */
    private fun Cursor.moveAndLoop(block: Cursor.() -> Unit) {
        moveToFirst {
            loop {
                block(this)
            }
        }
    }
}
