/*
 * Combines the delegated HTTP calls with local database storage and the in-memory count cache. The
 * sync methods fetch statistics from the server and update ReadingListeningCounts; for reading
 * stats they also replace the book's BookRelatedUser rows. getBookReadingRelated and
 * getBookListeningRelated read those rows back through a join with User and build a BookRelated
 * from them. Recommend likes are first written locally with offlineOptType 2, then sent; a
 * successful send rewrites the row with 0. resendRecommendLike picks up rows flagged 2 that have
 * fewer than 3 errors.
 */
package com.tencent.calvaza.readingstatservice.model

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.model.domain.BookRelatedUser
import com.tencent.calvaza.model.domain.RecommendLike
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.offlineresend.action.ResendOfflineAction
import com.tencent.calvaza.readingstatservice.domain.ListenList
import com.tencent.calvaza.readingstatservice.domain.ListenListForAdapter
import com.tencent.calvaza.readingstatservice.domain.ReadingCountList
import com.tencent.calvaza.readingstatservice.domain.ReadingList
import com.tencent.calvaza.readingstatservice.domain.RecommendItem
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import java.io.IOException
import moai.rx.TransformerShareTo
import moai.storage.Cache
import rx.Observable

/**
 * Looks up the ReadingStatService instance through WRKotlinService.of.
 */
inline fun readingStatService() =
        WRKotlinService.of(ReadingStatService::class.java)

/**
 * The capitalised HTTP methods are forwarded to impl by Kotlin delegation. This class adds the
 * ReadingStatServiceInterface logic and the offline resend hook.
 */
class ReadingStatService(impl: BaseReadingStatService) : CalvaZaKotlinService(),
        BaseReadingStatService by impl, ReadingStatServiceInterface, ResendOfflineAction {
    // Reads only the local RecommendLike cache, using type 1 for lectures and 0 otherwise. The
    // cast allows a null result, which is emitted as it is.
    override fun getRecommendLike(bookId: String, userVid: String, isLecture: Boolean): Observable<RecommendLike> {
        return Observable.fromCallable {
            Cache.of(RecommendLike::class.java).get(RecommendLike.generateId(userVid, bookId, if (isLecture) 1 else 0)) as RecommendLike?
        }
    }

    // Type 2 selects reading rows, and the shared query always adds recommend rows (type 1) as
    // well.
    override fun getBookReadingRelated(bookId: String): BookRelated? {
        return getBookReadingOrListeningRelated(bookId, 2)
    }

    override fun getBookListeningRelated(bookId: String): BookRelated? {
        return getBookReadingOrListeningRelated(bookId, 0)
    }

    // Without a reviewId it emits BooleanResult(0) and makes no request. On success it flips
    // isLike and moves likesCount by one, never below 0. For example, isLike true with 5 likes
    // becomes false with 4, and a count of 0 stays 0.
    override fun likeBookRelatedUserReview(bookRelatedUser: BookRelatedUser): Observable<BooleanResult> {
        val reviewId = bookRelatedUser.reviewId
        val like = bookRelatedUser.isLike
        return if (reviewId != null) {
            ServiceHolder.singleReviewService().likeReviewOnline(reviewId, like)
                    .map { result ->
                        if (result.isSuccess) {
                            val isLike = bookRelatedUser.isLike
                            bookRelatedUser.isLike = !isLike
                            bookRelatedUser.likesCount = (if (isLike) bookRelatedUser.likesCount - 1 else bookRelatedUser.likesCount + 1).coerceAtLeast(0)
                        }
                        result
                    }
        } else Observable.just(BooleanResult(0))

    }

    // Emits BooleanResult(1) as soon as the local write in the four-argument likeRecommend
    // returns, without waiting for the server. It then toggles the item and adjusts its count the
    // same way likeBookRelatedUserReview does. A recommend with no user gets BooleanResult(0).
    override fun likeRecommend(bookId: String, recommend: RecommendItem, isLecture: Boolean): Observable<BooleanResult> {
        val user = recommend.user
        val like = recommend.isLike
        return if (user != null) {
            Observable.fromCallable { likeRecommend(bookId, user.userVid, isLecture, !like) }.map {
                recommend.isLike = !like
                recommend.likesCount = (if (like) recommend.likesCount - 1 else recommend.likesCount + 1).coerceAtLeast(0)
                BooleanResult(1)
            }
        } else Observable.just(BooleanResult(0))
    }

    // Stores the intended state locally before sending, so the row survives a failed request and
    // resendRecommendLike can retry it.
    override fun likeRecommend(bookId: String, userVid: String, isLecture: Boolean, isLike: Boolean) {
        val type = if (isLecture) 1 else 0
        val recommendLike = RecommendLike()
        recommendLike.bookId = bookId
        recommendLike.userVid = userVid
        recommendLike.type = type
        recommendLike.isLike = isLike
        recommendLike.offlineOptType = 2
        recommendLike.updateOrReplaceAll(writableDatabase)
        // The send is fire-and-forget: it is subscribed on the background scheduler and its errors
        // go to SimpleBackgroundErrorHandler. The method therefore returns before the request
        // finishes.
        doSendRecommendLike(bookId, userVid, type, isLike)
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext(SimpleBackgroundErrorHandler<Unit, Unit>(null))
                .subscribe()
    }

    // Overwrites the local row with the server's like state, count and recommend time, then emits
    // true. Nothing is written if the request fails.
    override fun syncRecommendLike(bookId: String, userVid: String, isLecture: Boolean): Observable<Boolean> {
        return GetRecommendLike(bookId, userVid, if (isLecture) 1 else 0)
                .map { result ->
                    val recommendLike = RecommendLike()
                    recommendLike.bookId = bookId
                    recommendLike.userVid = userVid
                    recommendLike.type = if (isLecture) 1 else 0
                    recommendLike.likesCount = result.likesCount
                    recommendLike.isLike = result.isLike
                    recommendLike.recommendTime = result.recommendTime
                    recommendLike.updateOrReplaceAll(writableDatabase)
                    true
                }
    }

    private fun doSendRecommendLike(bookId: String, userVid: String, type: Int, isLike: Boolean): Observable<Unit> {
        // isUnlike is 1 when isLike is false. The saved row takes the server's likesCount and
        // offlineOptType 0.
        return AddRecommendLike(bookId, userVid, type, if (!isLike) 1 else 0).map {
            val recommendLike = RecommendLike()
            recommendLike.bookId = bookId
            recommendLike.userVid = userVid
            recommendLike.type = type
            recommendLike.likesCount = it.likesCount
            recommendLike.offlineOptType = 0
            recommendLike.updateOrReplaceAll(writableDatabase)
            Unit
        }
    }

    // The order of steps matters. Counts are cached first, and only values of 0 or more are
    // stored. Then every BookRelatedUser row of the book is deleted, whatever its type, and
    // readers and recommenders are saved afresh. The stream is composed with TransformerShareTo
    // keyed by the book id.
    override fun syncBookReadingStat(bookId: String, showUserNum: Int): Observable<Boolean> {
        return BookFriendReadingStat(bookId, showUserNum)
                .map { readingList ->
                    if (readingList.readingCount > -1) {
                        ReadingListeningCounts.updateTotalReading(bookId, readingList.readingCount)
                    }
                    if (readingList.todayReadingCount > -1) {
                        ReadingListeningCounts.updateTodayReading(bookId, readingList.todayReadingCount)
                    }
                    if (readingList.friendReadingCount > -1) {
                        ReadingListeningCounts.updateFriendReading(bookId, readingList.friendReadingCount)
                    }
                    deleteBookRelatedUserInfoByBookId(bookId)

                    // Readers take createIndex values from 0 upward, and recommenders continue
                    // after them. For example, 3 readers get 0, 1, 2 and 2 recommenders get 3, 4,
                    // so ordering by createIndex lists readers first.
                    var index = 0
                    val friendsCount = readingList.readingUsers.size
                    if (friendsCount > 0) {
                        saveBookRelatedUsers(readingList.readingUsers, bookId, 0, 2)
                        index += friendsCount
                    }
                    if (readingList.recommendUsers.size > 0) {
                        saveUsersToBookRelatedUser(readingList.recommendUsers, bookId, index, 1)
                    }
                    true
                }.compose(TransformerShareTo("syncBookReadingStat", bookId))
    }

    override fun syncBookReadingListDetail(bookId: String, isFriend: Boolean): Observable<ReadingList> {
        // Only the friends variant updates the cached total reading count.
        return BookReadingListDetail(bookId, if (isFriend) READING_LIST_FRIENDS else READING_LIST_TODAY)
                .compose(TransformerShareTo(bookId + "_" + isFriend))
                .map { readingList ->
                    if (isFriend && readingList.readingCount > -1) {
                        ReadingListeningCounts.updateTotalReading(bookId, readingList.readingCount)
                    }
                    readingList
                }
    }

    override fun syncBookListeningList(bookId: String, lectureVid: String, audioBookId: String, isFriend: Boolean, commentList: String): Observable<ListenListForAdapter> {
        // Friend mode sends friendList 1 and todayList 0, and the other mode sends the reverse.
        // The response is converted for the adapter before TransformerShareTo is applied, with the
        // key built from book, audio book and mode.
        return GetListeningList(bookId, lectureVid, audioBookId, if (isFriend) 1 else 0, if (isFriend) 0 else 1, commentList)
                .map {
                    ListenList.convertToListenListForAdapter(it)
                }.compose(TransformerShareTo(bookId + "_" + audioBookId + "_" + isFriend))
    }

    override fun syncBookListeningDetail(bookId: String, isFriend: Boolean): Observable<ReadingList> {
        return BookListeningListDetail(bookId, if (isFriend) READING_LIST_FRIENDS else READING_LIST_TODAY)
                .compose(TransformerShareTo(bookId + "_" + isFriend))
    }

    override fun syncBookListeningStatCount(bookId: String): Observable<ReadingList> {
        // Both count calls pass READING_LIST_FRIENDS as dataType and return the response
        // unchanged.
        return BookListeningListCount(bookId, READING_LIST_FRIENDS)
    }

    override fun syncBookReadingStatCount(bookId: String): Observable<ReadingList> {
        return BookReadingListCount(bookId, READING_LIST_FRIENDS)
    }

    override fun todayReadingStat(bookId: String, lectureBookIds: String): Observable<ReadingCountList> {
        return TodayReadingStat(bookId, lectureBookIds)
    }

    // Wraps plain User objects into new BookRelatedUser rows. Each createIndex is the start index
    // plus the user's position in the list.
    private fun saveUsersToBookRelatedUser(users: List<User>, bookId: String, index: Int, type: Int) {
        for ((cur, user) in users.withIndex()) {
            val bookRelatedUser = BookRelatedUser()
            bookRelatedUser.bookId = bookId
            bookRelatedUser.user = user
            bookRelatedUser.type = type
            bookRelatedUser.createIndex = index + cur
            bookRelatedUser.updateOrReplace(writableDatabase)
        }
    }

    // Unlike saveUsersToBookRelatedUser, this method changes and saves the passed objects
    // themselves.
    private fun saveBookRelatedUsers(users: List<BookRelatedUser>, bookId: String, index: Int, type: Int) {
        for ((cur, user) in users.withIndex()) {
            user.bookId = bookId
            user.type = type
            user.createIndex = index + cur
            user.updateOrReplace(writableDatabase)
        }
    }

    private fun deleteBookRelatedUserInfoByBookId(bookId: String) {
        val writableDatabase = writableDatabase
        writableDatabase.execSQL(sqlDeleteBookRelatedUserInfoByBookId, arrayOf(bookId))
    }

    // The cursor is closed in finally, whatever the outcome. An IOException gives null, and other
    // exceptions propagate.
    private fun getBookReadingOrListeningRelated(bookId: String, type: Int): BookRelated? {
        val readingOrListeningInfoCursor = readableDatabase
                .rawQuery(sqlQueryReadingOrListeningUserInfoByBookId, arrayOf(bookId, type.toString()))
        return try {
            BookRelated(bookId).parse(readingOrListeningInfoCursor)
        } catch (ignored: IOException) {
            null
        } finally {
            readingOrListeningInfoCursor.close()
        }
    }

    override fun resendRecommendLike() {
        // Collects every row flagged 2 that has fewer than 3 errors, and use closes the cursor
        // afterwards.
        val recommendLikeCursor = readableDatabase.rawQuery(sqlQueryOfflineRecommendLikes, arrayOf("2"))
        val recommendLikes = ArrayList<RecommendLike>()
        recommendLikeCursor?.use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    val recommendLike = RecommendLike()
                    recommendLike.convertFrom(cursor)
                    recommendLikes.add(recommendLike)
                } while (cursor.moveToNext())
            }
        }
        // Rows missing a bookId or a userVid are skipped.
        doResend("recommendLike", recommendLikes) { recommendLike ->
            if (recommendLike.bookId != null) {
                if (recommendLike.userVid != null) {
                    doSendRecommendLike(recommendLike.bookId!!,
                            recommendLike.userVid!!,
                            recommendLike.type,
                            recommendLike.isLike)
                }
            }

        }
    }

    companion object {
        private val sqlQueryOfflineRecommendLikes = "SELECT " + RecommendLike.allQueryFields + " FROM RecommendLike WHERE offline = (?) AND errorCount < 3 "
        /**
         * Joins each related row to its User and returns recommenders (type 1) plus the requested
         * type, sorted by createIndex.
         */
        private val sqlQueryReadingOrListeningUserInfoByBookId = "SELECT " +
                BookRelatedUser.getAllQueryFields() +
                "," + User.getAllQueryFields() +
                " FROM BookRelatedUser" +
                " INNER JOIN User ON BookRelatedUser.user = User.id" +
                " WHERE bookId = ? AND (type = 1 OR type = ?)" +
                "  ORDER BY createIndex ASC"
        private val sqlDeleteBookRelatedUserInfoByBookId = "DELETE FROM BookRelatedUser WHERE bookId=?"
        /**
         * These values are sent as the readingList, listeningList or dataType query value.
         */
        const val READING_LIST_FRIENDS = 1
        const val READING_LIST_TODAY = 2
    }
}
