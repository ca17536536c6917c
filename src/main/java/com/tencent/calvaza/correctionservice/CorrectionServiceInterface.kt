/*
 * Declares the operations for submitting and resending corrections, along with four Cursor
 * extension members that each take a block to run over query rows.
 */
package com.tencent.calvaza.correctionservice

import android.database.Cursor
import android.graphics.Bitmap

interface CorrectionServiceInterface {
    fun Cursor.loop(block: () -> Unit)
    fun Cursor.loopIndex(block: (Int) -> Unit)
    fun Cursor.moveAndLoop(block: Cursor.() -> Unit)
    fun Cursor.moveToFirst(block: () -> Unit)
    fun correct(
        screenShot: Bitmap?,
        err: String,
        bookId: String,
        chapterIdx: Int,
        chapterPos: Int,
        len: Int
    )
    fun resendOfflineCorrection()
}
