package com.tencent.calvaza.articleservice.model

import android.database.Cursor
import com.tencent.calvaza.review.model.ReviewWithExtra
import rx.Observable

interface ArticleServiceInterface {
    fun articleBookReviewListLoadMore(bookId: String, count: Int): Observable<List<ReviewWithExtra>>
    fun getArticleBookReviewListFromDB(bookId: String, count: Int):List<ReviewWithExtra>
    fun getArticleBookReviewListFromNetwork(bookId: String): Observable<Boolean>
    fun getNewestArticleBookReviewCreateTime(bookId: String):Long

    // Runs block for the current row and every following row
    fun Cursor.loop(block: () -> Unit) {
        // Runs block at least once, so the cursor must already be on a row.
        do {
            block()
        } while (moveToNext())
    }

    // Like loop, passing the running row index to block
    fun Cursor.loopIndex(block: (Int) -> Unit) {
        // Index 0 is the row the cursor is on when this is called.
        var index = 0
        do {
            block(index++)
        } while (moveToNext())
    }

    // Moves to the first row, then runs block for each row
    fun Cursor.moveAndLoop(block: (Cursor) -> Unit) {
        if (moveToFirst()) {
            do {
                block(this)
            } while (moveToNext())
        }
    }

    // Runs block only if the cursor has a first row
    fun Cursor.moveToFirst(block: () -> Unit) {
        // This calls the Cursor member moveToFirst(), not this extension, because members take
        // precedence.
        if (moveToFirst()) {
            block()
        }
    }
}
