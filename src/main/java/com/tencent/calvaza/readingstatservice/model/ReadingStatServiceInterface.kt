/*
 * Declares the reading-statistics operations that ReadingStatService implements. These are sync
 * calls that fetch from the server and then cache or store the results, local lookups of related
 * users and likes, and liking actions. It also declares the offline resend hook and four Cursor
 * extension members.
 */
package com.tencent.calvaza.readingstatservice.model

import android.database.Cursor
import com.tencent.calvaza.model.domain.BookRelatedUser
import com.tencent.calvaza.model.domain.RecommendLike
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.readingstatservice.domain.ListenListForAdapter
import com.tencent.calvaza.readingstatservice.domain.ReadingCountList
import com.tencent.calvaza.readingstatservice.domain.ReadingList
import com.tencent.calvaza.readingstatservice.domain.RecommendItem
import rx.Observable

interface ReadingStatServiceInterface {
    fun syncRecommendLike(bookId: String, userVid: String, isLecture: Boolean): rx.Observable<Boolean>

    fun syncBookListeningStatCount(bookId: String): Observable<ReadingList>

    /**
     * Kotlin allows default arguments here but not on overrides, so the default for commentList
     * lives in this interface.
     */
    fun syncBookListeningList(bookId: String, lectureVid: String, audioBookId: String, isFriend: Boolean, commentList: String = ""): Observable<ListenListForAdapter>

    fun syncBookListeningDetail(bookId: String, isFriend: Boolean): Observable<ReadingList>

    fun syncBookReadingStatCount(bookId: String): Observable<ReadingList>

    fun syncBookReadingStat(bookId: String, showUserNum: Int): Observable<Boolean>

    fun todayReadingStat(bookId: String, lectureBookIds: String): Observable<ReadingCountList>

    fun syncBookReadingListDetail(bookId: String, isFriend: Boolean): Observable<ReadingList>

    /**
     * The implementation returns null when parsing the stored rows throws IOException.
     */
    fun getBookReadingRelated(bookId: String): BookRelated?

    fun getBookListeningRelated(bookId: String): BookRelated?

    fun likeRecommend(bookId: String, recommend: RecommendItem, isLecture: Boolean): Observable<BooleanResult>

    fun likeBookRelatedUserReview(bookRelatedUser: BookRelatedUser): Observable<BooleanResult>

    fun getRecommendLike(bookId: String, userVid: String, isLecture: Boolean): Observable<RecommendLike>

    /**
     * Returns nothing: the server request runs in the background, and its outcome is not reported
     * to the caller.
     */
    fun likeRecommend(bookId: String, userVid: String, isLecture: Boolean, isLike: Boolean)

    fun resendRecommendLike()
    /**
     * These are member extensions, so they can be called only where an implementation is in scope
     * as a receiver, such as inside the implementing class.
     */
    fun Cursor.moveAndLoop(block: (Cursor) -> Unit)

    fun Cursor.moveToFirst(block: () -> Unit)

    fun Cursor.loop(block: () -> Unit)

    fun Cursor.loopIndex(block: (Int) -> Unit)
}
