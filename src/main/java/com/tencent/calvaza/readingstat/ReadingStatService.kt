/*
 * Keeps a local database copy of recommendation likes and of the users listed on a book's reading
 * and listening pages, and syncs both with server calls. A like is written locally with
 * offlineOptType 2 and then sent in the background. A successful send rewrites the row with the
 * server's likesCount and offlineOptType 0, and resendRecommendLike replays rows whose offline
 * column is 2 with errorCount below 3. syncBookReadingStat replaces a book's BookRelatedUser rows
 * and numbers them by createIndex, so that getBookReadingRelated reads them back in server order.
 */
package com.tencent.calvaza.readingstat

import com.tencent.calvaza.model.domain.BookRelatedUser
import com.tencent.calvaza.model.domain.RecommendLike
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.offlineresend.action.ResendOfflineAction
import com.tencent.calvaza.readingstatservice.model.BookRelated
import com.tencent.calvaza.review.model.ReadingList
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.review.model.domain.RecommendItem
import com.tencent.calvaza.scheduler.simpleBackgroundSubscribe

import moai.rx.TransformDelayShareTo
import moai.rx.TransformerShareTo
import moai.storage.Cache

import java.io.IOException

import rx.Observable

class ReadingStatService(impl: BaseReadingStatService) :
        BaseReadingStatService by impl,
        CalvaZaKotlinService(),
        ResendOfflineAction {

    fun resendRecommendLike() {
        val recommendLikeList: MutableList<RecommendLike> = ArrayList()
        // The cursor is closed by use even if reading fails, and a null cursor leaves the list
        // empty. The argument 2 is the same value that likeRecommend stores as offlineOptType.
        readableDatabase.rawQuery(sqlQueryOfflineRecommendLikes, arrayOf(2.toString()))?.use {
            if (it.moveToFirst()) {
                do {
                    val recommendLike = RecommendLike()
                    recommendLike.convertFrom(it)
                    recommendLikeList.add(recommendLike)
                } while (it.moveToNext())
            }
        }
        // A row with a null bookId or userVid makes the lambda return null instead of an
        // Observable, so that row is not sent.
        doResend("recommendLike", recommendLikeList) { recommendLike ->
            recommendLike.bookId?.let { bookId ->
                recommendLike.userVid?.let { userVid ->
                    doSendRecommendLike(bookId, userVid, recommendLike.type, recommendLike.isLike)
                }
            }
        }
    }

    /**
     * The local row is written before the request, so the like survives a failed send; the send's
     * result is not returned to the caller.
     */
    fun likeRecommend (bookId: String, userVid: String, isLecture: Boolean, isLike: Boolean) {
        RecommendLike().apply {
            this.bookId = bookId
            this.userVid = userVid
            this.type = if (isLecture) 1 else 0
            this.isLike = isLike
            this.offlineOptType = 2
            updateOrReplaceAll(writableDatabase)
        }
        doSendRecommendLike(bookId, userVid, if (isLecture) 1 else 0, isLike)
                .simpleBackgroundSubscribe()
    }

    fun getRecommendLike(bookId: String, userVid: String, isLecture: Boolean): Observable<RecommendLike> {
        return Observable.fromCallable {
            val type = if (isLecture) 1 else 0
            // The type is part of the cache id, so a lecture like (type 1) and a normal like (type
            // 0) for the same book and user are separate entries.
            val id = RecommendLike.generateId(userVid, bookId, type)
            Cache.of(RecommendLike::class.java).get(id)
        }
    }

    /**
     * 同步RecommendLike数据
     */
    fun syncRecommendLike(bookId: String, userVid: String, isLecture: Boolean): Observable<Boolean> {
        // Overwrites the local row with the server's count, flag and time; the emitted true only
        // means the mapping ran.
        return GetRecommendLike(bookId, userVid, if (isLecture) 1 else 0).map {
            RecommendLike().apply {
                this.bookId = bookId
                this.userVid = userVid
                this.type = if (isLecture) 1 else 0
                this.likesCount = it.likesCount
                this.isLike = it.isLike
                this.recommendTime = it.recommendTime
                updateOrReplaceAll(writableDatabase)
            }
            true
        }
    }

    /**
     * 同步阅读历程共读页统计数据
     */
    fun syncBookReadingStatCount(bookId: String): Observable<ReadingList> {
        return BookReadingListCount(bookId, READING_LIST_FRIENDS)
    }

    /**
     * 同步阅读历程共读页列表数据
     */
    fun syncBookReadingStat(bookId: String, showUserNum: Int): Observable<Boolean> {
        return BookFriendReadingStat(bookId, showUserNum).map {
            // A count is stored only when it is above -1, so a -1 from the server leaves the
            // stored value as it was.
            if (it.readingCount > -1) { // update readingCount
                ReadingListeningCounts.updateTotalReading(bookId, it.readingCount)
            }
            if (it.todayReadingCount > -1) { // update todayReadingCount
                ReadingListeningCounts.updateTodayReading(bookId, it.todayReadingCount)
            }
            if (it.friendReadingCount > -1) { // update friendReadingCount
                ReadingListeningCounts.updateFriendReading(bookId, it.friendReadingCount)
            }
            var createIndex = 0
            // All rows for the book are deleted even when both lists come back empty, so an empty
            // response clears the stored users.
            deleteBookRelatedUserInfoByBookId(bookId)
            // 保存阅读用户
            val readingUsersCount = it.readingUsers.size
            if (readingUsersCount > 0) {
                saveBookRelatedUsers(it.readingUsers, bookId, createIndex, 2)
                // Reading users take createIndex 0 to n-1 and recommend users continue from n; for
                // example, 3 readers get 0, 1, 2 and 2 recommenders get 3, 4.
                createIndex += readingUsersCount
            }
            // 保存推荐用户
            val recoCount = it.recommendUsers.size
            if (recoCount > 0) { // 推荐用户
                saveUsersToBookRelatedUser(it.recommendUsers, bookId, createIndex, 1)
            }
            true
        }.compose(TransformDelayShareTo("syncBookReadingStat", bookId))
    }

    /**
     * 同步阅读历程今日共读页统计数据
     */
    fun syncBookReadingListDetail(bookId: String, isFriend: Boolean): Observable<ReadingList> {
        // Friend mode sends 1 and today mode sends 2, the values of READING_LIST_FRIENDS and
        // READING_LIST_TODAY.
        return BookReadingListDetail(bookId, if (isFriend) 1 else 2)
                .compose(TransformerShareTo("${bookId}_$isFriend"))
                .map {
                    // Only the friend list carries the total reading count that is stored; the
                    // today list is passed through unchanged.
                    if (isFriend) {
                        if (it.readingCount > -1) {
                            ReadingListeningCounts.updateTotalReading(bookId, it.readingCount)
                        }
                    }
                    it
                }
    }

    /**
     * 同步听书共读页今日听书统计数据
     */
    fun syncBookListeningStatCount(bookId: String): Observable<ReadingList> {
        return BookListeningListCount(bookId, READING_LIST_FRIENDS)
    }

    /**
     * 同步听书共读页今日听书页面列表数据
     */
    fun syncBookListeningDetail(bookId: String, isFriend: Boolean): Observable<ReadingList> {
        // The share key has the same "bookId_isFriend" form as the one in
        // syncBookReadingListDetail.
        return BookListeningListDetail(bookId, if (isFriend) 1 else 2)
                .compose(TransformerShareTo("${bookId}_$isFriend"))
    }


    /**
     * 获取阅读历程共读页【共读好友】数据
     *
     * @param bookId 书id
     */
    fun getBookReadingRelated(bookId: String): BookRelated? {
        return getBookReadingOrListeningRelated(bookId, 2)
    }

    /** The book detail's name for [getBookReadingRelated]: the locally stored reading friends. */
    fun getReadingRelatesFromDB(bookId: String): BookRelated? = getBookReadingRelated(bookId)

    /**
     * 点赞共读用户的书评
     */
    fun likeBookRelatedUserReview(bookRelatedUser: BookRelatedUser): Observable<BooleanResult> {
        val reviewId = bookRelatedUser.reviewId
        val isLike = bookRelatedUser.isLike
        // Without a reviewId no request is made and BooleanResult(0) is returned.
        return if (reviewId != null) {
            WRKotlinService.of(SingleReviewService::class.java).likeReviewOnline(reviewId, isLike).map {
                if (it.isSuccess) { //标记点赞成功
                    bookRelatedUser.isLike = !isLike
                    // The count moves opposite to the old flag and is floored at 0; for example,
                    // unliking with likesCount 0 gives -1, which is stored as 0.
                    val likesCount = if (isLike) bookRelatedUser.likesCount - 1 else bookRelatedUser.likesCount + 1
                    bookRelatedUser.likesCount = if (likesCount < 0) 0 else likesCount
                }
                it
            }
        } else {
            Observable.just(BooleanResult(0))
        }
    }

    fun likeRecommend(bookId: String, recommend: RecommendItem, isLecture: Boolean): Observable<BooleanResult> {
        val user = recommend.user
        val isLike = recommend.isLike
        // A recommend item without a user is rejected with BooleanResult(0).
        return if (user != null) {
            Observable.fromCallable {
                val userVid = user.userVid
                // The new state !isLike is passed; the server send happens in the background, so
                // its outcome does not affect the result below.
                likeRecommend(bookId, userVid, isLecture, !isLike)
            }.map {
                // The item is flipped and BooleanResult(1) is emitted as soon as the local write
                // finishes, not when the server confirms.
                recommend.isLike = !isLike
                val likesCount = if (isLike) recommend.likesCount - 1 else recommend.likesCount + 1
                // As in likeBookRelatedUserReview, the count is floored at 0.
                recommend.likesCount = if (likesCount < 0) 0 else likesCount
                BooleanResult(1)
            }
        } else {
            Observable.just(BooleanResult(0))
        }
    }

    private fun doSendRecommendLike(bookId: String, userVid: String, type: Int, isLike: Boolean): Observable<Unit> {
        // The server takes 0 for like and 1 for unlike, the reverse of the Boolean.
        return AddRecommendLike(bookId, userVid, type, if (isLike) 0 else 1).map {
            RecommendLike().apply {
                this.bookId = bookId
                this.userVid = userVid
                this.type = type
                this.likesCount = it.likesCount
                // offlineOptType 0 marks the row as sent.
                this.offlineOptType = 0
                updateOrReplaceAll(writableDatabase)
            }
            Unit
        }
    }

    private fun getBookReadingOrListeningRelated(bookId: String, type: Int): BookRelated? {
        // The query returns rows of the given type plus all type-1 rows, ordered by createIndex.
        readableDatabase.rawQuery(sqlQueryReadingOrListeningUserInfoByBookId, arrayOf(bookId, type.toString())).use {
            try {
                // An IOException from parsing is swallowed, and the method falls through to return
                // null.
                return BookRelated(bookId).parse(it)
            } catch (e: IOException) {
                // 解析失败时返回 null
            }
        }
        return null
    }

    private fun deleteBookRelatedUserInfoByBookId(bookId: String) {
        writableDatabase.execSQL(sqlDeleteBookRelatedUserInfoByBookId, arrayOf(bookId))
    }

    /**
     * The caller's objects are changed in place, and createIndex is offset by initCreateIndex so
     * that the two lists do not collide.
     */
    private fun saveBookRelatedUsers(readingUsers: List<BookRelatedUser>, bookId: String, initCreateIndex: Int, userType: Int) {
        readingUsers.forEachIndexed { index, bookRelatedUser ->
            bookRelatedUser.bookId = bookId
            bookRelatedUser.type = userType
            bookRelatedUser.createIndex = initCreateIndex + index
            bookRelatedUser.updateOrReplace(writableDatabase)
        }
    }

    /**
     * Each recommended User is wrapped in a new BookRelatedUser that references it, then saved
     * with the given type.
     */
    private fun saveUsersToBookRelatedUser(recommendUsers: List<User>, bookId: String, initCreateIndex: Int, userType: Int) {
        recommendUsers.forEachIndexed { index, user ->
            val bookRelatedUser = BookRelatedUser().apply {
                this.bookId = bookId
                this.user = user
                this.type = userType
                this.createIndex = initCreateIndex + index
            }
            bookRelatedUser.updateOrReplace(writableDatabase)
        }
    }


    companion object {

        /**
         * 共读好友
         */
        const val READING_LIST_FRIENDS = 1
        /**
         * 今日听书
         */
        const val READING_LIST_TODAY = 2

        /**
         * The condition "type = 1 OR type = ?" includes recommend users (type 1) on every page,
         * whatever type is requested.
         */
        private val sqlQueryReadingOrListeningUserInfoByBookId =
        "SELECT " + BookRelatedUser.getAllQueryFields() + "," + User.getAllQueryFields() + " FROM " +
                "BookRelatedUser" + " INNER JOIN " + "User" + " ON " +
                "BookRelatedUser.user = User.id" + " WHERE " + "bookId = ?" + " AND " +
                "(type = 1 OR type = ?) " + " ORDER BY " +
                "createIndex" + " ASC"

        /**
         * Deletes every type for the book, so reading and recommend users are both replaced
         * together.
         */
        private const val sqlDeleteBookRelatedUserInfoByBookId =
        "DELETE FROM " +
                "BookRelatedUser" + " WHERE " +
                "bookId" + "=?"


        private val sqlQueryOfflineRecommendLikes = "SELECT " + RecommendLike.allQueryFields +
                " FROM " + "RecommendLike" +
                " WHERE " +
                "offline = (?) AND errorCount < 3 "
    }
}
