/*
 * Declares the operations MPListService offers for article chapters, article reviews, paid info
 * and read logging. Apart from the Cursor extension members, those returning Observable go through
 * network calls and persist results, while the rest work on local data synchronously.
 */
package com.tencent.calvaza.mplistservice.model

import android.database.Cursor

import com.tencent.calvaza.model.domain.MpChapter
import com.tencent.calvaza.model.domain.ReadRecord
import com.tencent.calvaza.mplistservice.domain.MpPaidInfoList
import com.tencent.calvaza.noteservice.domain.ReviewNote
import com.tencent.calvaza.review.domain.ReviewListResult

import rx.Observable

interface MPListServiceInterface {
    fun deleteMpChapterByBookId(bookId: String)
    fun getLocalMpChaptersByBookId(bookId: String): List<MpChapter>
    fun logReadMp(bookId: String, reviewId: String, from: String, formReviewId: String): Observable<Boolean>
    /**
     * Emits the local chapters even when the sync fails.
     */
    fun syncMpChapterList(bookId: String): Observable<List<MpChapter>>
    fun getMpReviewId(mpUrl: String): Observable<String>
    /**
     * Elements are nullable because a reply pair may lack its review id.
     */
    fun getMpReviewIds(mpUrls: List<String>): Observable<List<String?>>
    fun getMyReviewInMp(bookId: String): MutableList<ReviewNote>
    fun isMpReviewSynced(reviewId: String): Boolean
    fun getReviewInArticle(bookId: String, mpReviewId: String): MutableList<ReviewNote>
    fun getMpPaidInfo(url: Iterable<String>, needContent: Boolean): Observable<MpPaidInfoList>
    fun loadMyReviewInMp(bookId: String): Observable<ReviewListResult>
    fun Cursor.loop(block: () -> Unit)
    fun Cursor.loopIndex(block: (index: Int) -> Unit)
    fun Cursor.moveAndLoop(block: (cursor: Cursor) -> Unit)
    fun Cursor.moveToFirst(block: () -> Unit)
    fun getMpLastReadRecord(bookId: String): ReadRecord?
    fun deleteMpFriendReviews(bookId: String, refMpReviewId: String)
    fun loadMpTopReview(refMpReviewId: String, bookId: String): Observable<ReviewListResult>
    fun loadMyFriendMpReview(refMpReviewId: String, bookId: String): Observable<ReviewListResult>
    /**
     * Errors from the page fetch are passed on, not replaced.
     */
    fun loadMoreMpChapter(bookId: String): Observable<List<MpChapter>>
}
