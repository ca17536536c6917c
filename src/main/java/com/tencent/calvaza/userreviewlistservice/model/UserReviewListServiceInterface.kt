/*
 * Contract for one user's reviews in one book: delete the flagged local ones, read them from the
 * database, and sync them from the server. It also declares Cursor extension members for iterating
 * query results.
 */
package com.tencent.calvaza.userreviewlistservice.model

import android.database.Cursor
import com.tencent.calvaza.review.model.ReviewWithExtra
import rx.Observable

interface UserReviewListServiceInterface {
    fun deleteAllUserWonderReviewInBook(userVid : String?, bookId : String?)

    fun getUserReviewListInBookInReadingDetail(userVid : String,
                                               bookId : String): Observable<List<ReviewWithExtra>>

    fun syncUserReviewListInBookInReadingDetail(userVid : String,
                                                bookId : String): Observable<Boolean>

    fun Cursor.loopIndex(block: (index: Int) -> Unit)

    fun Cursor.loop(block: () -> Unit)

    fun Cursor.moveToFirst(block: () -> Unit)

    fun Cursor.moveAndLoop(block: (cursor: Cursor) -> Unit)

}
