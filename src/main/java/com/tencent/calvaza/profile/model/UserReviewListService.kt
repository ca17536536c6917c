/*
 * Keeps one user's reviews in the local SQLite Review table in step with the /review/list
 * endpoint, and reads them back for profile and reading-detail screens. The four annotated
 * overrides forward their arguments to impl. loadUserReviewList picks a full load, an incremental
 * sync or a load-more page from the stored synckey and the oldest local createTime, then passes
 * the response to ReviewListService.saveReviewList. Local reads pick rows by author id from
 * User.generateId and by attr bit flags: 1024 for profile notes, 2048 with type 4 for critiques,
 * and 16777216 for the in-book list. loadMoreProfileReviews and loadMoreProfileCritiques compare
 * local counts with the requested count and the list info totalCount, fetch from the network only
 * when more is needed, and always finish with a database read.
 */
package com.tencent.calvaza.profile.model

import com.tencent.calvaza.feature.FeatureReviewOptimization
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.model.storage.SqliteUtil
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewListService
import com.tencent.calvaza.review.model.ReviewListType
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.review.model.domain.ReviewListResult
import com.tencent.calvaza.user.UserHelper

import com.tencent.calvaza.util.WRLog

import moai.feature.Features
import moai.rx.TransformerShareTo

import retrofit2.http.GET
import retrofit2.http.Query

import rx.Observable

/**
 * 获取用户所有笔记
 */
class UserReviewListService(private val impl: BaseUserReviewListService)
    : CalvaZaKotlinService(), BaseUserReviewListService {

    /**
     * Each `?` in these SQL strings is bound by position from the argument array passed to
     * rawQuery: the author id comes first, then the book id where one exists, and the limit, as a
     * string, comes last.
     */
    companion object {
        /**
         * Selects one author's critiques (offline < 3, attr bit 2048, type 4), newest first. Book
         * is left-joined only when Review.book is non-zero, so reviews without a book still come
         * back with empty book columns. Author is an inner join, so a review whose author has no
         * User row is dropped from the result.
         */
        private val sqlQueryCritiquesByUserId = ("SELECT " + ", " + User.QueryAlias.Author + ", "
                + Book.getQueryFields("id", "bookId", "title", "author", "cover", "format", "soldout", "star", "star", "bookStatus", "type")
                + " FROM Review LEFT JOIN Book"
                + " ON Review.book = Book.id"
                + " AND Review.book != 0 " + " INNER JOIN User AS Author ON "
                + "Review.author = Author_id"
                + " WHERE Review.offline < 3 AND Review.attr & 2048 AND "
                + "Review.author = (?) AND Review.type = 4"
                + " ORDER BY Review.createTime DESC limit ?")

        /**
         * Counts the same critique rows as sqlQueryCritiquesByUserId but without the User join or
         * a limit. A count can therefore exceed the number of rows that read returns, which
         * loadMoreProfileCritiques checks for.
         */
        private var sqlQueryUserCritiqueReviewsCount = ("SELECT COUNT(*) FROM Review"
                + " WHERE Review.offline < 3 AND Review.attr & 2048 AND "
                + "Review.author = (?)  AND Review.type = 4")

        /**
         * Counts profile notes: attr bit 1024 and any type other than 4 that is below 28.
         */
        private var sqlQueryUserProfileReviewsCount = ("SELECT COUNT(*) FROM Review"
                + " WHERE Review.offline < 3 AND Review.attr & 1024 AND "
                + "Review.author = (?)  AND Review.type != 4"
                + " AND Review.type<28")

        /**
         * Reads the note set counted by sqlQueryUserProfileReviewsCount, newest first, with the
         * same Book and Author joins as the critique query.
         */
        private val sqlQueryReviewsByUserId = ("SELECT " + ", " + User.QueryAlias.Author + ", "
                + Book.getQueryFields("id", "bookId", "title", "author", "cover", "format", "soldout", "star", "star", "type", "bookStatus")
                + " FROM Review LEFT JOIN Book"
                + " ON Review.book = Book.id"
                + " AND Review.book != 0 " + " INNER JOIN User AS Author ON "
                + "Review.author = Author_id"
                + " WHERE Review.offline < 3 " + " AND Review.attr & 1024 AND "
                + "Review.author = (?)" + " AND Review.type != 4"
                + " AND Review.type<28"
                + " ORDER BY Review.createTime DESC limit ?")

        /**
         * Collects critique ids with no offline filter, so rows whose offline value is 3 or more
         * are included. deleteAllUserReview uses it for type 2.
         */
        private val sqlQueryAllCritiquesByUserId = ("SELECT " + Review.getQueryFields("id")
                + " FROM Review WHERE Review.attr & 2048 AND "
                + "Review.author = (?) AND Review.type = 4")

        /**
         * Collects note ids with bit 1024 and a type other than 4. It has neither the type < 28
         * bound nor the offline filter, so it can match more rows than the count query.
         */
        private val sqlQueryAllReviewsByUserId = ("SELECT " + Review.getQueryFields("id")
                + " FROM Review WHERE Review.attr & 1024 AND "
                + "Review.author = (?) AND "
                + "Review.type != 4")

        /**
         * Clears bit 2 on every review that has it, for all authors, not just one user. Only
         * deleteProfileReviews runs it.
         */
        private var sqlRemoveReviewUserAttr = ("UPDATE Review SET " + "attr" + " = attr &~ " + "2"
                + " WHERE attr & " + "2" + " > 0 ")

        //本地最早一条评论的createTime
        private var sqlQueryUserReviewListMaxIdx = ("SELECT Review.createTime"
                + " FROM Review WHERE Review.offline < 3"
                + " AND Review.attr & 2 AND "
                + "Review.author= (?)  AND "
                + "Review.type<28"
                + " ORDER BY Review.createTime LIMIT 1")

        //本地最早一条书评的createTime
        private var sqlQueryUserProfileCritiqueListMaxIdx = ("SELECT Review.createTime"
                + " FROM Review WHERE Review.offline < 3"
                + " AND Review.attr & 2048 AND "
                + "Review.author= (?)  AND "
                + "Review.type = 4"
                + " ORDER BY Review.createTime LIMIT 1")

        //本地最早一条笔记的createTime
        private var sqlQueryUserProfileReviewListMaxIdx = ("SELECT Review.createTime"
                + " FROM Review WHERE Review.offline < 3"
                + " AND Review.attr & 1024 AND "
                + "Review.author= (?)  AND "
                + "Review.type != 4"
                + " AND Review.type<28"
                + " ORDER BY Review.createTime LIMIT 1")

        /**
         * Reads one author's reviews in one book that have attr bit 16777216. The literal
         * $inClause$ must be replaced before execution, because the raw string is not valid SQL.
         * There is no offline filter.
         */
        private val sqlQueryAllReviewsByUserIdAndBook = ("SELECT " + "," + User.QueryAlias.Author + ", "
                + Book.getQueryFields("id", "bookId", "title", "author", "cover", "format", "soldout", "star", "star", "type", "bookStatus")
                + " FROM Review LEFT JOIN Book"
                + " ON Review.book = Book.id"
                + " AND Review.book != 0 " + " INNER JOIN User AS Author ON "
                + "Review.author = Author_id"
                + " WHERE Review.author = (?) AND "
                + "Review.book = (?) AND "
                + "Review.type IN \$inClause\$ AND Review.attr & 16777216"
                + " ORDER BY Review.createTime DESC limit ?")

        /**
         * Collects the ids of the same bit-16777216 rows for one author and book, whatever their
         * type. deleteAllUserWonderReviewInBook deletes them.
         */
        private val sqlQueryWonderReviewsByUserId = ("SELECT " + Review.getQueryFields("id") +
                " FROM Review WHERE Review.attr & 16777216"
                + " AND Review.author = (?) AND Review.book = (?)")
    }

    /**
     * The GET and Query annotations name the endpoint and parameters, but the body only forwards
     * every argument, unchanged and in order, to impl. This first-load form sends count and no
     * maxIdx.
     */
    @GET("/review/list")
    override fun LoadUserReviewList(@Query("listType") listType: Int,
                                    @Query("synckey") synckey: Long,
                                    @Query("userVid") userVid: String,
                                    @Query("count") count: Int,
                                    @Query("rangeType") rangeType: Int,
                                    @Query("mine") mine: Int,
                                    @Query("listMode") listMode: Int): Observable<UserReviewList> {
        return impl.LoadUserReviewList(listType, synckey, userVid, count, rangeType, mine, listMode)
    }

    /**
     * The sync form sends maxIdx, the oldest local createTime scaled down, in place of count.
     */
    @GET("/review/list")
    override fun SyncUserReviewList(@Query("listType") listType: Int,
                                    @Query("synckey") synckey: Long,
                                    @Query("maxIdx") maxIdx: Long,
                                    @Query("userVid") userVid: String,
                                    @Query("rangeType") rangeType: Int,
                                    @Query("mine") mine: Int,
                                    @Query("listMode") listMode: Int): Observable<UserReviewList> {

        return impl.SyncUserReviewList(listType, synckey, maxIdx, userVid, rangeType, mine, listMode)
    }

    /**
     * The load-more form sends both maxIdx and a page count.
     */
    @GET("/review/list")
    override fun UserReviewListLoadMore(@Query("listType") listType: Int,
                                        @Query("synckey") synckey: Long,
                                        @Query("maxIdx") maxIdx: Long,
                                        @Query("userVid") userVid: String,
                                        @Query("count") count: Int,
                                        @Query("rangeType") rangeType: Int,
                                        @Query("mine") mine: Int,
                                        @Query("listMode") listMode: Int): Observable<UserReviewList> {
        return impl.UserReviewListLoadMore(listType, synckey, maxIdx, userVid, count, rangeType, mine, listMode)
    }


    /**
     * Here type is a comma-joined list of review types, built by userReviewListInBook.
     */
    @GET("/review/list")
    override fun UserReviewListInBook(@Query("listType") listType: Int,
                                      @Query("synckey") synckey: Long,
                                      @Query("userVid") userVid: String,
                                      @Query("bookId") bookId: String,
                                      @Query("type") type: String,
                                      @Query("count") count: Int): Observable<UserReviewListInBook> {
        return impl.UserReviewListInBook(listType, synckey, userVid, bookId, type, count)
    }

    /**
     * This private overload fixes listType to ReviewListType.USER.listType and listMode to 1. Its
     * argument order differs from the override's (String first), so the call inside resolves to
     * the override, not back to itself.
     */
    private fun LoadUserReviewList(userVid: String, synckey: Long, count: Int, rangeType: Int, mine: Int): Observable<UserReviewList> {
        return LoadUserReviewList(ReviewListType.USER.listType, synckey, userVid, count, rangeType, mine, 1)
    }

    private fun SyncUserReviewList(userVid: String, synckey: Long, maxIdx: Long, rangeType: Int, mine: Int): Observable<UserReviewList> {
        return SyncUserReviewList(ReviewListType.USER.listType, synckey, maxIdx, userVid, rangeType, mine, 1)
    }

    /**
     * A load-more page is always 20 rows, whatever initCount the caller used for the first load.
     */
    private fun UserReviewListLoadMore(userVid: String, synckey: Long, maxIdx: Long, rangeType: Int, mine: Int): Observable<UserReviewList> {
        return UserReviewListLoadMore(ReviewListType.USER.listType, synckey, maxIdx, userVid, 20, rangeType, mine, 1)
    }

    /**
     * Returns 0 when the cursor is null or has no row. COUNT(*) normally yields exactly one row.
     */
    private fun getUserCritiqueReviewsCount(userVid: String): Int {
        val cursor = readableDatabase.rawQuery(sqlQueryUserCritiqueReviewsCount, arrayOf(User.generateId(userVid).toString()))
        return cursor?.use {
            if (it.moveToFirst()) {
                return@use it.getInt(0)
            }
            return@use 0
        } ?: 0
    }

    /**
     * Returns the earliest createTime among local critiques divided by 1000, e.g. 5123 becomes 5.
     * It returns 0 when there are none, which loadUserReviewList reads as "nothing stored
     * locally".
     */
    private fun getUserProfileCritiqueListMaxIdx(userId: Int): Long {
        val cursor = readableDatabase.rawQuery(sqlQueryUserProfileCritiqueListMaxIdx, arrayOf(userId.toString()))
        return cursor?.use {
            if (it.moveToFirst()) {
                return@use it.getLong(0) / 1000
            }
            return@use 0L
        } ?: 0L
    }

    /**
     * This is the same calculation as getUserProfileCritiqueListMaxIdx, applied to the
     * profile-note set (bit 1024, type not 4 and below 28).
     */
    private fun getUserProfileReviewListMaxIdx(userId: Int): Long {
        val cursor = readableDatabase.rawQuery(sqlQueryUserProfileReviewListMaxIdx, arrayOf(userId.toString()))
        return cursor?.use {
            if (it.moveToFirst()) {
                return@use it.getLong(0) / 1000
            }
            return@use 0L
        } ?: 0L
    }

    /**
     * Counts the profile notes of userVid, returning 0 on a null or empty cursor.
     */
    private fun getUserProfileReviewsCount(userVid: String): Int {
        val cursor = readableDatabase.rawQuery(sqlQueryUserProfileReviewsCount, arrayOf(User.generateId(userVid).toString()))
        return cursor?.use {
            if (it.moveToFirst()) {
                return@use it.getInt(0)
            }
            return@use 0
        } ?: 0
    }

    /**
     * Used for any rangeType other than 1 or 2. It filters on bit 2 and any type below 28, so
     * critiques are included.
     */
    private fun getUserReviewListMaxIdx(userId: Int): Long {
        val cursor = readableDatabase.rawQuery(sqlQueryUserReviewListMaxIdx, arrayOf(userId.toString()))
        return cursor?.use {
            if (it.moveToFirst()) {
                return@use it.getLong(0) / 1000
            }
            return@use 0L
        } ?: 0L
    }

    /**
     * The list info id depends on rangeType and userVid, so each range keeps its own synckey. The
     * order of the cases matters: isLoadMore wins first; otherwise no local rows (maxIdx 0) or a
     * synckey of 0 forces a full load of initCount; only when neither holds does it sync. For
     * example, rangeType 1, synckey 0 and local notes present still takes a full load. mine is 1
     * only when userVid is the logged-in user. Any error becomes
     * ReviewListResult.createErrorResult(), so subscribers get a result and not onError. The share
     * key joins userVid and rangeType, e.g. "u1" and 2 give "u12".
     */
    private fun loadUserReviewList(userVid: String, rangeType: Int, initCount: Int,
                                    isLoadMore: Boolean): Observable<ReviewListResult> {
        val listInfoId = UserReviewList.generateListInfoId(rangeType, userVid)
        return WRKotlinService.of(ListInfoService::class.java).getSynckeyNotNegative(listInfoId).flatMap { synckey ->
            val maxIdx = when (rangeType) {
                1 -> getUserProfileReviewListMaxIdx(User.generateId(userVid))
                2 -> getUserProfileCritiqueListMaxIdx(User.generateId(userVid))
                else -> getUserReviewListMaxIdx(User.generateId(userVid))
            }


            val userReviewListObservable = when {
                isLoadMore -> UserReviewListLoadMore(userVid, synckey, maxIdx, rangeType, if (UserHelper.isLoginUser(userVid)) 1 else 0)
                maxIdx == 0L || (null != synckey && synckey == 0L) -> LoadUserReviewList(userVid, synckey, initCount, rangeType, if (UserHelper.isLoginUser(userVid)) 1 else 0)
                else -> SyncUserReviewList(userVid, synckey, maxIdx, rangeType, if (UserHelper.isLoginUser(userVid)) 1 else 0)
            }

            // The response gets rangeType and userVid set before saveReviewList stores it, and the
            // saved result is emitted. A null response maps to null.
            userReviewListObservable.map { userReviewList ->
                userReviewList?.run {
                    this.rangeType = rangeType
                    this.userVid = userVid
                    val reviewListService = WRKotlinService.of(ReviewListService::class.java)
                    reviewListService.saveReviewList(this)
                }
            }
        }.onErrorResumeNext(
            Observable.just(ReviewListResult.createErrorResult())
        ).compose(TransformerShareTo("loadUserReviewList", userVid + rangeType))
    }

    /**
     * The types are sorted before joining, so the same set always gives the same string: [4, 1, 7]
     * becomes "1,4,7". The count is fixed at 100, the same limit the local in-book read uses.
     */
    private fun userReviewListInBook(synckey: Long, userVid: String, bookId: String, reviewTypes: List<Int>)
            : Observable<UserReviewListInBook> {
        val type = reviewTypes.sorted().joinToString(",")
        return UserReviewListInBook(ReviewListType.USER.listType, synckey, userVid, bookId, type, 100)
    }

    /**
     * A null userVid, or a type other than 1 (notes, bit 1024) or 2 (critiques, bit 2048), returns
     * without touching anything.
     */
    fun deleteAllUserReview(userVid: String?, type: Int) {
        if (userVid == null) return

        val sql: String
        val attr: Int
        when (type) {
            1 -> {
                sql = sqlQueryAllReviewsByUserId
                attr = 1024
            }
            2 -> {
                sql = sqlQueryAllCritiquesByUserId
                attr = 2048
            }
            else -> return
        }

        // All matching ids are gathered first and passed in one call to
        // SingleReviewService.deleteReviews with the chosen attr. An empty list is passed through
        // as it is.
        val reviewIds = mutableListOf<Int>()

        readableDatabase.rawQuery(sql, arrayOf(User.generateId(userVid).toString()))?.use {
            if (it.moveToFirst()) {
                do {
                    reviewIds.add(it.getInt(0))
                } while (it.moveToNext())
            }
        }

        WRKotlinService.of(SingleReviewService::class.java).deleteReviews(reviewIds, attr)
    }

    /**
     * Only userVid is checked for null. bookId goes straight to Book.generateId.
     */
    fun deleteAllUserWonderReviewInBook(userVid: String?, bookId: String?) {
        if (userVid == null) return

        val sql = sqlQueryWonderReviewsByUserId

        val reviewIds = mutableListOf<Int>()

        readableDatabase.rawQuery(sql, arrayOf(User.generateId(userVid).toString(), Book.generateId(bookId).toString()))?.use {
            if (it.moveToFirst()) {
                do {
                    reviewIds.add(it.getInt(0))
                } while (it.moveToNext())
            }
        }

        WRKotlinService.of(SingleReviewService::class.java).deleteReviews(reviewIds, 16777216)
    }

    /**
     * First clears bit 2 from every review in the table. Then it removes the list info whose id
     * IncrementalDataList derives from the ReviewItem and UserReviewList classes.
     */
    fun deleteProfileReviews() {
        writableDatabase.execSQL(sqlRemoveReviewUserAttr)
        WRKotlinService.of(ListInfoService::class.java).deleteListInfoByListInfoId(IncrementalDataList.generateListInfoId(ReviewItem::class.java, UserReviewList::class.java))
    }

    /**
     * The query runs only when the Observable is subscribed to, on the subscriber's thread. Each
     * row goes through convertFrom and then prepareExtraData. After the loop the whole list goes
     * through fillingRelatedData and prepareListExtra. The time passed to logTime covers the query
     * and all of these steps.
     */
    fun getUserProfileCritiqueListFromDB(userId: Int, limit: Int): Observable<MutableList<ReviewWithExtra>> {
        return Observable.fromCallable {
            val start = System.currentTimeMillis()
            val cursor = readableDatabase.rawQuery(sqlQueryCritiquesByUserId, arrayOf(userId.toString(), limit.toString()))
            val reviews = mutableListOf<ReviewWithExtra>()
            cursor?.use {
                if (it.moveToFirst()) {
                    do {
                        val review = ReviewWithExtra()
                        review.convertFrom(it)
                        review.prepareExtraData()
                        // drop the joined book when it has no bookId
                        val book = review.book
                        if (book != null) {
                            val bookId = book.bookId
                            if (bookId == null || bookId.isEmpty()) {
                                review.book = null
                            }
                        }
                        reviews.add(review)
                    } while (it.moveToNext())
                }
            }
            WRKotlinService.of(ReviewListService::class.java).fillingRelatedData(reviews)
            ReviewWithExtra.prepareListExtra(reviews)
            Features.of(FeatureReviewOptimization::class.java).logTime(reviews, System.currentTimeMillis() - start)
            WRLog.log(4, TAG, "get User Profile Critique, size:${reviews.size} limit:$limit")
            reviews
        }
    }

    /**
     * This works like getUserProfileCritiqueListFromDB but on the profile-note query, and it
     * writes no log line.
     */
    fun getUserProfileReviewListFromDB(userId: Int, limit: Int): Observable<MutableList<ReviewWithExtra>> {
        return Observable.fromCallable {
            val start = System.currentTimeMillis()
            val cursor = readableDatabase.rawQuery(sqlQueryReviewsByUserId, arrayOf(userId.toString(), limit.toString()))
            val reviews = mutableListOf<ReviewWithExtra>()
            cursor?.use {
                if (it.moveToFirst()) {
                    do {
                        val review = ReviewWithExtra()
                        review.convertFrom(it)
                        review.prepareExtraData()
                        // drop the joined book when it has no bookId
                        val book = review.book
                        if (book != null) {
                            val bookId = book.bookId
                            if (bookId == null || bookId.isEmpty()) {
                                review.book = null
                            }
                        }
                        reviews.add(review)
                    } while (it.moveToNext())
                }
            }
            WRKotlinService.of(ReviewListService::class.java).fillingRelatedData(reviews)
            ReviewWithExtra.prepareListExtra(reviews)
            Features.of(FeatureReviewOptimization::class.java).logTime(reviews, System.currentTimeMillis() - start)
            reviews
        }
    }

    /**
     * These types are shared by the local read and the sync, so both build the same in-clause and
     * the same list info id.
     */
    private val reviewTypesInReadingDetail: List<Int> = listOf(4, 1, 7)

    /**
     * Unlike the profile readers, this one does not call fillingRelatedData or prepareListExtra.
     * It returns at most 100 rows, matching the count sent by userReviewListInBook.
     */
    fun getUserReviewListInBookInReadingDetail(userVid: String, bookId: String): Observable<List<ReviewWithExtra>> {

        return Observable.fromCallable {

            val reviewTypes = reviewTypesInReadingDetail

            // The placeholder is replaced with SqliteUtil.getInClause, and the replace is
            // case-sensitive (ignoreCase false), before rawQuery binds the three `?` values.
            val sql = sqlQueryAllReviewsByUserIdAndBook
                    .replace("\$inClause\$", SqliteUtil.getInClause(reviewTypes), false)

            val cursor = readableDatabase.rawQuery(sql, arrayOf(User.generateId(userVid).toString(), Book.generateId(bookId).toString(), 100.toString()))
            val reviews = mutableListOf<ReviewWithExtra>()
            cursor?.use {
                if (it.moveToFirst()) {
                    do {
                        val review = ReviewWithExtra()
                        review.convertFrom(it)
                        review.prepareExtraData()
                        // drop the joined book when it has no bookId
                        val book = review.book
                        if (book != null) {
                            val bookId = book.bookId
                            if (bookId == null || bookId.isEmpty()) {
                                review.book = null
                            }
                        }
                        reviews.add(review)
                    } while (it.moveToNext())
                }
            }
            reviews
        }
    }

    /**
     * Counts local critiques first. If there are at least count, it reads count rows. If that read
     * comes back short (the count has no User join, so it can see more rows than the read
     * returns), it deletes the range-2 list info, runs a full sync with initCount equal to
     * localCount, and reads again. If there are fewer than count, it loads more from the network
     * only when the stored totalCount is above localCount. For example, count 20, localCount 12
     * and totalCount 30 trigger a load-more and then a read of up to 20 rows.
     */
    fun loadMoreProfileCritiques(userVid: String, count: Int): Observable<List<ReviewWithExtra>> {
        return Observable.fromCallable { getUserCritiqueReviewsCount(userVid) }.flatMap { localCount ->
            WRLog.log(4, TAG, "loadMoreProfileCritiques localCount:$localCount")
            if (localCount >= count) {
                getUserProfileCritiqueListFromDB(User.generateId(userVid), count)
                        .flatMap {
                            if (it.size < count) {
                                WRKotlinService.of(ListInfoService::class.java).getListInfo(UserReviewList.generateListInfoId(2, userVid))
                                        .delete(writableDatabase)
                                syncUserReviewList(userVid, localCount, 2)
                                        .flatMap {
                                            getUserProfileCritiqueListFromDB(User.generateId(userVid), count)
                                        }
                            } else {
                                Observable.just(it)
                            }
                        }
            } else {
                val listInfoId = UserReviewList.generateListInfoId(2, userVid)
                val listInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(listInfoId)
                if (listInfo.totalCount <= localCount) {
                    getUserProfileCritiqueListFromDB(User.generateId(userVid), count)
                } else {
                    // loadUserReviewList turns errors into an error result, so the read below
                    // still runs and returns whatever is stored locally.
                    loadUserReviewList(userVid, 2, 0, true)
                            .flatMap {
                                getUserProfileCritiqueListFromDB(User.generateId(userVid), count)
                            }
                }
            }
        }
    }

    /**
     * This is the same flow as loadMoreProfileCritiques for range 1 (notes), without the re-sync
     * step after a short read.
     */
    fun loadMoreProfileReviews(userVid: String, count: Int): Observable<List<ReviewWithExtra>> {
        return Observable.fromCallable { getUserProfileReviewsCount(userVid) }.flatMap { localCount ->
            if (localCount >= count) {
                getUserProfileReviewListFromDB(User.generateId(userVid), count)
            } else {
                val listInfoId = UserReviewList.generateListInfoId(1, userVid)
                val listInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(listInfoId)
                if (listInfo.totalCount <= localCount) {
                    getUserProfileReviewListFromDB(User.generateId(userVid), count)
                } else {
                    loadUserReviewList(userVid, 1, 0, true)
                            .flatMap {
                                getUserProfileReviewListFromDB(User.generateId(userVid), count)
                            }
                }
            }
        }
    }

    /**
     * This is the public entry for a first load or an incremental sync. It never takes the
     * load-more branch.
     */
    fun syncUserReviewList(userVid: String, initCount: Int, rangeType: Int): Observable<ReviewListResult> {
        return loadUserReviewList(userVid, rangeType, initCount, false)
    }

    /**
     * The list info id is built from userVid, bookId and the reading-detail types. It emits true
     * when the server returned a response and it was saved, false when the response was null, and
     * false on any error. The share key is userVid + bookId + "wonder".
     */
    fun syncUserReviewListInBookInReadingDetail(userVid: String, bookId: String): Observable<Boolean> {
        val reviewTypes = reviewTypesInReadingDetail
        val listInfoId = UserReviewListInBook.generateListInfoId(userVid, bookId, reviewTypes)
        return WRKotlinService.of(ListInfoService::class.java).getSynckeyNotNegative(listInfoId)
                .flatMap { synckey ->
                    userReviewListInBook(synckey, userVid, bookId, reviewTypes)
                            .map { userReviewList ->
                                userReviewList?.run {
                                    this.userVid = userVid
                                    this.bookId = bookId
                                    // The types are cleared and then refilled, so the saved list
                                    // carries exactly reviewTypesInReadingDetail, not a merge with
                                    // what the response contained.
                                    this.reviewTypes.clear()
                                    this.reviewTypes.addAll(reviewTypes)
                                    val reviewListService = WRKotlinService.of(ReviewListService::class.java)
                                    reviewListService.saveReviewList(this)
                                } != null
                            }
                }.onErrorResumeNext(
                    Observable.just(false)
                ).compose(TransformerShareTo("syncUserReviewListInBook",
                        userVid + bookId + "wonder"))
    }
}
