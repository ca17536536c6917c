/*
 * Declares the book detail service contract: reading rating-review lists and their size from the
 * local database, and syncing detail info and filtered review lists, all as Observables, plus
 * private Cursor iteration helpers.
 */
package com.tencent.calvaza.bookdetailservice.model

import android.database.Cursor

import com.tencent.calvaza.review.model.ReviewWithExtra

import rx.Observable

interface BookDetailServiceInterface {

    fun getBookRatingReviewList(bookId:String):Observable<List<ReviewWithExtra>>

    fun getRatingReviewFilterListFromDB(bookId: String, listType: Int): Observable<BookLightReadList>

    fun getRatingReviewFilterListSizeFromDB(bookId: String, listType: Int): Observable<Int>

    // 从当前行开始逐行执行 block
    private fun Cursor.loop(block: () -> Unit) {
        // do-while runs block before moving, so the cursor must already sit on a valid row.
        do {
            block()
        } while (moveToNext())
    }

    // 从当前行开始逐行执行 block，传入行序号
    private fun Cursor.loopIndex(block: (Int) -> Unit) {
        var index = 0
        do {
            block(index++)
        } while (moveToNext())
    }

    // 移到第一行后逐行执行 block
    private fun Cursor.moveAndLoop(block: (Cursor) -> Unit) {
        // Unlike loop, an empty cursor runs block zero times.
        if (moveToFirst()) {
            do {
                block(this)
            } while (moveToNext())
        }
    }

    // 移到第一行后逐行执行 block
    private fun Cursor.moveToFirst(block: () -> Unit) {
        if (moveToFirst()) {
            loop(block)
        }
    }

    fun syncBookDetailInfo(bookId: String): Observable<Boolean>

    // 同步书籍差评好评
    fun syncRatingReviewFilterList(bookId: String, listType: Int):Observable<Boolean>
}
