package com.tencent.calvaza.articleservice.model

import android.database.Cursor
import com.tencent.calvaza.review.model.ReviewWithExtra
import rx.Observable

interface ArticleServiceInterface {
    fun articleBookReviewListLoadMore(bookId: String, count: Int): Observable<List<ReviewWithExtra>>
    fun getArticleBookReviewListFromDB(bookId: String, count: Int):List<ReviewWithExtra>
    fun getArticleBookReviewListFromNetwork(bookId: String): Observable<Boolean>
    fun getNewestArticleBookReviewCreateTime(bookId: String):Long

    // Cursor helpers, implemented once by CalvaZaKotlinService (the base of ArticleService):
    // loop and loopIndex run block from the current row on, moveAndLoop from the first row,
    // moveToFirst once when there is a first row.
    fun Cursor.loop(block: () -> Unit)

    fun Cursor.loopIndex(block: (Int) -> Unit)

    fun Cursor.moveAndLoop(block: (Cursor) -> Unit)

    fun Cursor.moveToFirst(block: () -> Unit)
}
