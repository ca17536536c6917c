/*
 * Serves the light-read friend timeline from the local SQLite store and refreshes that store
 * through the feed requests delegated to imp. syncTimeline and loadMoreTimeline fetch responses
 * and persist them through handleResponse, but only while the list's synckey is unchanged.
 * getTimelineFromDB reads FriendTimeLineSort joined with Review, Book and the author User, and
 * wraps each row as LightLineData. It then weaves in the ranked recommendation and the
 * recommended-users card, both taken from a companion-level map keyed by two local item types and
 * loaded lazily from the LineRecommend table. The rank entry must be written by
 * updateLineRecommendRankData, or already stored, before getTimelineFromDB can place
 * recommendations.
 */
package com.tencent.calvaza.home.LightReadFeed.model

import com.tencent.calvaza.network.WRKotlinService.Companion.of
import android.util.Log
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.feature.FeatureReviewOptimization
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.LineRecommend
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.model.storage.SqliteUtil
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.review.model.ReviewListService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.util.DevRuntimeException
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.watcher.ReviewWatcher

import d.c.b.a.n

import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Date
import java.util.Deque
import java.util.concurrent.ConcurrentHashMap

import moai.core.watcher.Watchers
import moai.feature.Features
import moai.rx.TransformerShareTo
import moai.storage.Cache

import retrofit2.http.GET
import retrofit2.http.Query

import rx.Observable

/**
 * Every overridden feed request is forwarded unchanged to imp; the rest of the class builds the
 * local database reads and writes around those requests.
 */
class LightTimeLineService(
        private val imp: BaseLightTimeLineService
): CalvaZaKotlinService(), BaseLightTimeLineService {

    companion object {

        /**
         * Page query for the timeline: the first two bound values are a sortingFactor range, lower
         * bound inclusive and upper bound exclusive, and the third is the LIMIT; rows come newest
         * sortingFactor first.
         */
        private val sqlQueryFriendTimelineReviewList =
                buildString {
                    append("SELECT ")
                    append(User.QueryFields)
                    append(", ")
                    append(User.QueryFieldsAlias(User.QueryAlias.Author))
                    append(", ")
                    append(Book.getQueryFields("id", "bookId", "author", "cover", "format", "author", "title",
                            "star", "bookStatus", "type", "payType"))
                    append(" FROM ").append("FriendTimeLineSort").append(" INNER JOIN ").append("Review")
                    append(" ON ").append("FriendTimeLineSort.id").append(" = ").append("Review.id")
                    // The LEFT JOIN keeps reviews with no matching Book row, and
                    // getTimelineObservable later clears such empty books; the author join matches
                    // Review.author against the aliased column Author_id.
                    append(" LEFT JOIN ").append("Book").append(" ON ").append("Review.book")
                    append(" = ").append("Book.id").append(" INNER JOIN ").append("User")
                    append(" AS Author ON ").append("Review.author").append(" = Author_").append("id")
                    append(" WHERE ").append("Review.offline").append(" < ").append(3)
                    append(" AND ").append("Review.attr").append(" & ").append(4)
                    append(" AND ").append("FriendTimeLineSort.sortingFactor").append(" >= ? AND ")
                    append("FriendTimeLineSort.sortingFactor").append(" < ? ")
                    // Rows pass only when offline is below 3, bit 4 of attr is set and type is
                    // below 28; the same filter appears in sqlQueryFriendTimelineReview and
                    // sqlCheckTimeLineNotExist.
                    append(" AND ").append("Review.type").append("<").append(28)
                    append(" ORDER BY ").append("FriendTimeLineSort.sortingFactor").append(" DESC LIMIT ? ")
                }

        const val GET_LIGHT_LINE_RECOMMEND_ONCE = 2
        const val LOCAL_LINE_RECOMMEND_ITEM_TYPE_FOR_RANK: String = "localLineRecommendItemTypeForRank"
        val LINE_RECOMMEND_ITEM_TYPE_FOR_USER: String = User::class.java.simpleName

        /**
         * Excludes the two locally managed item types, so rank and user entries never appear in
         * this list; both id bounds are exclusive, and the bound values are lower id, upper id,
         * then LIMIT.
         */
        private val sqlQueryLineRecommendList =
                buildString {
                    append("SELECT ")
                    append(LineRecommend.getAllQueryFields())
                    append(" FROM ").append("LineRecommend")
                    append(" WHERE ").append("LineRecommend.itemType").append(" != '")
                    append(LOCAL_LINE_RECOMMEND_ITEM_TYPE_FOR_RANK).append("'").append(" AND ")
                    append("LineRecommend.itemType").append(" != '").append(LINE_RECOMMEND_ITEM_TYPE_FOR_USER).append("'").append(" AND ")
                    append("LineRecommend").append(".id")
                    append(" > ? AND ").append("LineRecommend").append(".id").append(" < ? ")
                    append(" ORDER BY ").append("LineRecommend").append(".id").append(" DESC LIMIT ? ")
                }

        /**
         * Uses the same filter as sqlQueryLineRecommendList without ordering or limit, so for
         * equal bounds it counts the rows that query could page through.
         */
        private val sqlQueryTotalCountOfLineRecommend =
                buildString {
                    append("SELECT Count(*) FROM ").append("LineRecommend").append(" WHERE ")
                    append("LineRecommend.itemType").append(" != '").append(LOCAL_LINE_RECOMMEND_ITEM_TYPE_FOR_RANK).append("'").append(" AND ")
                    append("LineRecommend.itemType").append(" != '").append(LINE_RECOMMEND_ITEM_TYPE_FOR_USER).append("'").append(" AND ")
                    append("LineRecommend").append(".id")
                    append(" > ? AND ").append("LineRecommend").append(".id").append(" < ? ")
                }

        /**
         * Selects the smallest sortingFactor; getTimelineMaxIdx divides it by 1000 before it is
         * sent as maxIdx.
         */
        private var sqlQueryTimelineMaxIdx = "SELECT MIN(FriendTimeLineSort.sortingFactor) AS idx FROM FriendTimeLineSort"

        /**
         * %s is filled by String.format with the IN clause built from the review ids in
         * checkTimeLineNotExist.
         */
        private var sqlCheckTimeLineNotExist = "SELECT COUNT(*) AS count FROM Review WHERE Review.offline < 3" +
                " AND Review.attr & 4 AND Review.reviewId IN %s"

        const val LOAD_LIGHT_LINE_RECOMMEND_USER_ONCE = 1
        private const val sqlDeleteAllFriendTimeLineSort = "DELETE FROM FriendTimeLineSort"

        /**
         * Review rows with bit 4 of attr set and both bit 1 and bit 2 clear are removed entirely;
         * the three queries below use the same condition.
         */
        private const val sqlDeleteTimeLines = "DELETE FROM Review WHERE  (attr&4) AND ( attr&1 = 0  AND attr&2 = 0) "

        /**
         * Rows that also have bit 1 or bit 2 set are kept, and only bit 4 is cleared, so they
         * leave the timeline but stay in Review.
         */
        private const val sqlResetTimeLines = "UPDATE Review SET attr=attr&(~4)  WHERE  (attr&4) AND ( attr&1 > 0  OR attr&2 > 0) "

        private const val sqlQueryTimeLineReviewId = "SELECT reviewId FROM Review WHERE  (attr&4) AND ( attr&1 = 0  AND attr&2 = 0) "

        private const val sqlQueryTimeLineId = "SELECT id FROM Review WHERE  (attr&4) AND ( attr&1 = 0  AND attr&2 = 0) "

        /**
         * Uses a subquery on Review, so it only finds comments while the matching Review rows
         * still exist.
         */
        private const val sqlDeleteTimeLineComments = "DELETE FROM Comment WHERE Comment.reviewId IN  ( SELECT reviewId FROM Review" +
                " WHERE  (attr&4) AND ( attr&1 = 0  AND attr&2 = 0)  )"


        /**
         * Null maps to the epoch, Date(0), so a missing time sorts as older than any real time.
         */
        private fun confirmInit(date: Date?) : Date = date ?: Date(0)

        /**
         * Uses the latest of repost, like and create time, each null counting as the epoch; for
         * example, create 100 ms, like null and repost 300 ms give 300 ms.
         */
        @JvmStatic
        fun getSortTime(review: Review): Date {
            val time0 = review.repostTime ?: Date(0)
            val time1 = review.likeTime ?: Date(0)
            val time2 = review.createTime ?: Date(0)

            return maxOf(time0, maxOf(time1, time2))
        }

        val loadRecommendLineCount: Int
            get() = 3

        /**
         * #ids# is replaced as literal text by getFriendTimelineReviewInOrder and must be a
         * parenthesised SQL list such as "()"; SQLite accepts an empty list there, so "()"
         * excludes nothing, and the only bound value is the LIMIT.
         */
        private val sqlQueryFriendTimelineReview = "SELECT " + Review.getQueryFields("reviewId", "createTime", "repostTime", "likeTime") +
                " FROM " + "FriendTimeLineSort" + " INNER JOIN " + "Review" + " ON " + "FriendTimeLineSort" +
                ".id" + " = " + "Review" + ".id" + " WHERE " + "Review" + ".offline" + " < " +
                3 + " AND " + "Review" + ".attr" + " & " +
                4 + " AND " + "Review" + ".type" + "<" +
                28 + " AND " + "Review" + ".reviewId" + " NOT IN #ids#" +
                " ORDER BY " + "FriendTimeLineSort" + ".sortingFactor" + " DESC LIMIT ? "

        /**
         * Returns at most the single row with the highest id for the bound itemType.
         */
        private val sqlQueryLineRecommendByType: String = "SELECT " + LineRecommend.getAllQueryFields() + " FROM " +
                "LineRecommend" +
                " WHERE " + "LineRecommend" + ".itemType" +
                " = ? " +
                " ORDER BY " + "LineRecommend" + ".id" + " DESC LIMIT 1 "

        /**
         * Shared by every instance because it lives in the companion; it only ever holds keys for
         * the two local item types, since both the getter and the setter reject any other type.
         */
        private val recommendHashMap: ConcurrentHashMap<String, LineRecommend> = ConcurrentHashMap()
    }


    /**
     * Returns true when fewer matching Review rows exist than ids were given; with 3 ids and 2
     * rows found, 2 < 3 gives true; null, empty input or no result row gives false, and duplicate
     * ids raise the expected count.
     */
    private fun checkTimeLineNotExist(reviewIds: Deque<String>?): Boolean {
        reviewIds ?: return false
        if (reviewIds.isEmpty()) {
            return false
        }
        val sql = String.format(sqlCheckTimeLineNotExist, SqliteUtil.getInClause(reviewIds))
        readableDatabase.rawQuery(sql, EMPTY_STRING_ARRAY)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val existCount = cursor.getInt(cursor.getColumnIndex("count"))
                return existCount < reviewIds.size
            }
        }
        return false
    }

    /**
     * The feed requests below all pass their arguments unchanged to imp and return its Observable.
     */
    @GET("/review/feeds")
    override fun loadFeeds(@Query("count") count: Int,@Query("listMode") listMode: Int): Observable<LightTimeLineList> {
        return imp.loadFeeds(count,listMode)
    }

    @GET("/review/feeds")
    override fun loadMoreFeeds(@Query("count") count: Int,
                      @Query("maxIdx") maxIdx: Long,
                      @Query("listMode") listMode: Int): Observable<LightTimeLineList> {
        return imp.loadMoreFeeds(count,maxIdx,listMode)
    }

    @GET("/review/feeds")
    override fun loadMoreRecommendUsers(@Query("getrecmusers") recmUsers: Int): Observable<LightTimeLineList> {
        return imp.loadMoreRecommendUsers(recmUsers)
    }


    @GET("/review/feeds")
    override fun loadReviewRecommends(@Query("count") count: Int,
                                      @Query("listMode") listMode: Int,
                                      @Query("getrecmreviews") recmReviews: Int):
            Observable<LightTimeLineList> {
        return imp.loadReviewRecommends(count,listMode,recmReviews)
    }

    @GET("/review/feeds")
    override fun syncFeeds(@Query("synckey") synckey: Long,
                           @Query("maxIdx") maxIdx: Long,
                           @Query("listMode") listMode: Int):
            Observable<LightTimeLineList> {
        return imp.syncFeeds(synckey,maxIdx,listMode)
    }

    /**
     * Only the rank type and the user type are accepted; any other type throws DevRuntimeException
     * before the map or the database is touched.
     */
    private fun getLineRecommendCache(type: String): LineRecommend? {
        if (LOCAL_LINE_RECOMMEND_ITEM_TYPE_FOR_RANK != type && LINE_RECOMMEND_ITEM_TYPE_FOR_USER != type) {
            throw DevRuntimeException("getLineRecommendByType by wrong Type")
        }
        // On a miss, the newest stored row of that type is loaded and cached; when no row exists
        // nothing is cached, so the next call queries the database again and still returns null.
        if (null == recommendHashMap.get(type)) {
            readableDatabase.rawQuery(sqlQueryLineRecommendByType, arrayOf(type))?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val recommend = LineRecommend()
                    recommend.convertFrom(cursor)
                    recommendHashMap.put(type, recommend)
                }
            }
        }

        return recommendHashMap.get(type)
    }

    /**
     * Overwrites lineRecommend.itemType with type and updates only the in-memory map; the caller
     * must write the row to the database if the value should survive a cache miss.
     */
    fun setLineRecommendCache(type: String, lineRecommend: LineRecommend) {
        if (LOCAL_LINE_RECOMMEND_ITEM_TYPE_FOR_RANK != type && LINE_RECOMMEND_ITEM_TYPE_FOR_USER != type) {
            throw DevRuntimeException("getLineRecommendByType by wrong Type")
        }
        lineRecommend.itemType = type
        recommendHashMap.put(type, lineRecommend)
    }

    private fun getRecommendUserList(recommend: LineRecommend): List<User>{
        // user ids that fail to parse fall back to 0
        val ids = recommend.users.map {
            n.b(d.c.b.e.a.a(it)).a(0) as Int
        }

        // filterNotNull drops any entry the cache returns as null, so the list can be shorter than
        // recommend.users, and an empty result makes callers skip the user card.
        return Cache.of(User::class.java).list(ids, mutableListOf()).filterNotNull()
    }

    /**
     * Wraps each ReviewWithExtra in a new LightLineData tagged with mType and keeps the input
     * order; an empty list maps to an empty ArrayList, which getTimelineFromDB later casts to
     * MutableList.
     */
    private class TransformData constructor(private val mType: LightLineData.LightLineDataType) : Observable.Transformer<List<ReviewWithExtra>, List<LightLineData>> {
        override fun call(listObservable: Observable<List<ReviewWithExtra>>): Observable<List<LightLineData>> {
            return listObservable.map { reviews ->
                val lightLineDataList = ArrayList<LightLineData>()
                for (review in reviews) {
                    val lightLineData = LightLineData()
                    lightLineData.reviewWithExtra = review
                    lightLineData.type = mType
                    lightLineDataList.add(lightLineData)
                }
                lightLineDataList
            }
        }
    }


    /**
     * Drops the stored and cached rank entry, then picks the newest timeline review whose id is
     * outside followerReviewIds, a parenthesised SQL list, and stores its reviewId and sort time
     * as the new rank entry.
     */
    fun updateLineRecommendRankData(followerReviewIds: String) {
        with(deleteLocalAndGetNewLineRecommend(LOCAL_LINE_RECOMMEND_ITEM_TYPE_FOR_RANK)) {
            var  firstCan = getFriendTimelineReviewInOrder(followerReviewIds,1)
            firstCan?.apply{
                // Inside apply, this is the chosen review and this@with is the fresh LineRecommend
                // being filled, written with updateOrReplace and then cached.
                this@with.reviewId = this.reviewId
                this@with.createTime = getSortTime(this)
                this@with.updateOrReplace(this@LightTimeLineService.writableDatabase)
                setLineRecommendCache(LOCAL_LINE_RECOMMEND_ITEM_TYPE_FOR_RANK, this@with)
            }
            // With no review outside the excluded ids, the newest review of all is used; if the
            // timeline is empty, the rank entry stays deleted and the cache stays empty.
            if(null == firstCan){
                firstCan = getFriendTimelineReviewInOrder("()",1)
                firstCan?.apply{
                    this@with.reviewId = this.reviewId
                    this@with.createTime = getSortTime(this)
                    this@with.updateOrReplace(this@LightTimeLineService.writableDatabase)
                    setLineRecommendCache(LOCAL_LINE_RECOMMEND_ITEM_TYPE_FOR_RANK, this@with)
                }
            }
        }
    }

    /**
     * The bound LIMIT is count, and the last row of that page is returned, so count 1 gives the
     * newest review and count 3 gives the third newest, or the oldest row when fewer exist.
     */
    fun getFriendTimelineReviewInOrder(followerReviewIds: String,count: Int): ReviewWithExtra? {
        readableDatabase.rawQuery(sqlQueryFriendTimelineReview.replace("#ids#",followerReviewIds),
                arrayOf(count.toString()))?.use { cursor ->
            if (cursor.moveToLast()) {
                val rev = ReviewWithExtra()
                rev.convertFrom(cursor)
                return rev
            }
        }

        return null
    }


    /**
     * Reads one page in the sortingFactor range [lowerLimit, upperLimit), then may prepend
     * recommendation items and insert one recommended-users card; each step returns a new
     * Observable, so nothing runs until subscription.
     */
    fun getTimelineFromDB(lowerLimit: Long, upperLimit: Long, count: Int, recommendLowerLimit : Int, recommendUpperLimit: Int,
                          needRecommendCount: Int, needRecommendUserCount: Int): Observable<List<LightLineData>> {

        return getTimelineObservable(lowerLimit, upperLimit, count)
                .compose(TransformData(LightLineData.LightLineDataType.Review))
                .flatMap {
                    list ->
                    if (needRecommendCount > 0) {
                        getLineRecommendCache(LOCAL_LINE_RECOMMEND_ITEM_TYPE_FOR_RANK)?.let { cache ->
                            var recommendPos = -1
                            var insertPos = -1
                            for ((index, lineData) in list.withIndex()) {
                                val review = lineData.reviewWithExtra
                                if (null == review) {
                                    continue
                                }
                                if (review.reviewId == cache.reviewId) {
                                    recommendPos = index
                                    break
                                }
                                if (insertPos < 0) {
                                    if (getSortTime(review).time <= cache.createTime.time) {
                                        insertPos = index
                                    }
                                }
                            }

                            // An exact match wins over the time-based position, but pos only
                            // decides whether recommendations are added: the items from
                            // getRecommendFromDB are always inserted at index 0.
                            val pos = if (recommendPos >= 0) {
                                recommendPos
                            } else {
                                insertPos
                            }

                            if (pos >= 0) {
                                return@flatMap getRecommendFromDB(recommendLowerLimit, recommendUpperLimit, needRecommendCount).map {
                                    (list as MutableList<LightLineData>).addAll(0, it)
                                    list
                                }
                            }
                        } ?: run {
                            // Reached only when no rank entry is cached or stored; if the page is
                            // also empty, the recommendation list is emitted instead of the empty
                            // page.
                            if (list.isEmpty()) {
                                return@flatMap getRecommendFromDB(recommendLowerLimit, recommendUpperLimit, needRecommendCount)
                            }
                        }
                    }

                    Observable.just(list)
                }.map { list ->
                    val finalLineDataList = ArrayList<LightLineData>(list)
                    if(needRecommendUserCount > 0) {
                        getLineRecommendCache(LINE_RECOMMEND_ITEM_TYPE_FOR_USER)?.let { recommendUserCache ->
                            getRecommendUserList(recommendUserCache).let {
                                if (it.size > 0) {
                                    val recommendUsers: LightLineData = LightLineData(it, recommendUserCache.tips, recommendUserCache.id) as LightLineData

                                    // The card goes before the first Review-type item older than
                                    // the cache's createTime; with sort times 900, 700, 500 and
                                    // createTime 600, the result is 900, 700, card, 500.
                                    for (i in 0 until finalLineDataList.size) {
                                        val lineData = finalLineDataList.get(i)
                                        if (null != recommendUserCache.createTime) {
                                            val review = lineData.reviewWithExtra
                                            if ((null != review) && (lineData.type == LightLineData.LightLineDataType.Review)) {
                                                if (getSortTime(review).time < confirmInit(recommendUserCache.createTime).time) {
                                                    finalLineDataList.add(i, recommendUsers)
                                                    return@map finalLineDataList
                                                }
                                            }
                                        }
                                        // When no older review is found, the card is appended once
                                        // on the last pass; an empty page runs no pass, so no card
                                        // is added.
                                        if (i == finalLineDataList.size - 1) {
                                            finalLineDataList.add(recommendUsers)
                                        }
                                    }
                                }
                            }
                        }
                    }

                    finalLineDataList as List<LightLineData>
                }
    }

    /**
     * Reads from the start of the sort range up to upperLimit; the size check counts the added
     * recommendation items and user card along with the reviews.
     */
    fun loadMoreTimeline(upperLimit: Long, count: Int, recommendLowerLimit: Int, recommendUpperLimit: Int,
                         needRecommendCount: Int, needRecommendUserCount: Int): Observable<List<LightLineData>> {
        return getTimelineFromDB(0L, upperLimit, count, recommendLowerLimit, recommendUpperLimit,
                needRecommendCount, needRecommendUserCount)
                .flatMap { lineDatas ->
                    if (lineDatas != null && lineDatas.size >= count) {
                        Observable.just(lineDatas)
                    } else {
                        // not enough local data: fetch more from the server, then read the db again
                        of(ListInfoService::class.java).getSynckeyNotNegative(LightTimeLineList.generateListInfoId())
                                .flatMap { synckey ->
                                    getTimelineMaxIdx().flatMap { maxIdx ->
                                        loadMoreFeeds(maxIdx)
                                    }.map { list ->
                                        if (null != list && !list.isContentEmpty()) {
                                            // The synckey read before the request is compared with
                                            // the current one, and the response is stored only
                                            // when they match, so a sync that finished meanwhile
                                            // is not overwritten by this older page.
                                            val newestSynckey = of(ListInfoService::class.java).getSynckey(LightTimeLineList.generateListInfoId())
                                            if (synckey != null && synckey == newestSynckey) {
                                                list.handleResponse(writableDatabase)
                                            }
                                            true
                                        } else {
                                            false
                                        }
                                    }
                                }.flatMap { hasMore ->
                                    if (!hasMore) {
                                        // A failed request is not caught here, but a response with
                                        // no content keeps the first local result without reading
                                        // the database again.
                                        Observable.just(lineDatas)
                                    } else {
                                        getTimelineFromDB(0L, upperLimit, count, recommendLowerLimit, recommendUpperLimit,
                                                needRecommendCount, needRecommendUserCount)
                                    }
                                }
                    }
                }
    }

    /**
     * Requests one batch of recommended users, turns a failed request into a null list and stores
     * non-empty responses; the next step reads the user cache whether or not anything was stored.
     */
    fun loadMoreRecommendUsers(): Observable<LightLineData?> {
        return loadMoreRecommendUsers(LOAD_LIGHT_LINE_RECOMMEND_USER_ONCE).onErrorResumeNext(Observable.just<LightTimeLineList>(null)).map { list ->
            if ((null != list) && (!list.isContentEmpty())) {
                list.handleResponse(writableDatabase)
                true
            } else {
                false
            }
        }.map {
            // Emits a card only when the cached entry resolves to at least one user, otherwise
            // null.
            getLineRecommendCache(LINE_RECOMMEND_ITEM_TYPE_FOR_USER)?.let { recommendUserCache ->
                getRecommendUserList(recommendUserCache).let {
                    if (it.size > 0) {
                        return@map LightLineData(it, recommendUserCache.tips, recommendUserCache.id) as LightLineData
                    }
                }
            }
            null
         }.compose(TransformerShareTo("loadMoreRecommendUsers"))
    }


    fun loadRecommends(count: Int = 10): Observable<Boolean> {
       return Observable.just(false)
    }

    /**
     * A zero synckey or a zero maxIdx leads to a full loadFeeds, and otherwise to an incremental
     * syncFeeds; a failed request becomes an empty Observable, so that path completes without
     * emitting true or false.
     */
    @JvmOverloads
    fun syncTimeline(fromPush: Boolean = false): Observable<Boolean> {
        return of(ListInfoService::class.java).getSynckeyNotNegative(LightTimeLineList.generateListInfoId())
                .flatMap { synckey -> when {
                            (synckey != 0L) -> getTimelineMaxIdx().flatMap { maxIdx -> when {
                                        (maxIdx != 0L) -> syncFeeds(synckey!!, maxIdx!!)
                                        else -> loadFeeds()
                            } }
                            else -> loadFeeds()
                        }.onErrorResumeNext(Observable.empty<LightTimeLineList>()).map {
                            list -> when {
                            (null == list) || (list.isContentEmpty() ) -> false
                            else -> {
                                // bookIds is a set, so repeated books are reported once, while
                                // reviewIds keeps every id it is given.
                                val bookIds = HashSet<String>()
                                val reviewIds = ArrayDeque<String>()
                                list.data?.forEach {
                                    it.review?.run {
                                        // addFirst reverses the response order of feed review ids;
                                        // the ids of recommendation reviews are appended
                                        // afterwards in their own order.
                                        reviewIds.addFirst(it.reviewId)
                                        book?.run {
                                            bookIds.add(bookId)
                                        }
                                    }
                                }

                                of(ListInfoService::class.java).getSynckey(LightTimeLineList.generateListInfoId()).let {
                                    // As in loadMoreTimeline, the response is stored only when the
                                    // synckey is unchanged since the request started.
                                    newestSynckey -> if (synckey!=null && synckey == newestSynckey) {
                                    list.handleResponse(writableDatabase)
                                }}
                                // Set for every non-empty response, whether or not it was stored.
                                ModuleContext.TIME_LINE_MODIFIED_TIME = System.currentTimeMillis()

                                list.recommend?.also {
                                    it.forEach {
                                        it.reviewItem?.review?.run {
                                            reviewIds.add(reviewId)
                                        }
                                    }
                                }
                                // Watchers are told about the collected ids even when
                                // handleResponse was skipped because the synckey had changed.
                                Watchers.of(ReviewWatcher::class.java).updateReview(bookIds, reviewIds.toList(), fromPush)
                                true
                            }
                        } }
                }.onErrorReturn { false }.compose(TransformerShareTo("syncTimeline"))
    }

    /**
     * All steps share one transaction; if any step throws, endTransaction runs without
     * setTransactionSuccessful and the database statements are rolled back.
     */
    fun deleteAllTimeLines() {
        val db: SQLiteDatabase = writableDatabase
        db.beginTransactionNonExclusive()
        try {
            // Comments and related factors are removed first because both find their targets
            // through Review rows that the next delete removes.
            db.execSQL(sqlDeleteTimeLineComments, EMPTY_STRING_ARRAY)
            of(SingleReviewService::class.java).deleteReviewRelatedFactor(sqlQueryTimeLineId)
            db.execSQL(sqlDeleteTimeLines, EMPTY_STRING_ARRAY)
            // Deleting and resetting target disjoint rows, those with neither bit 1 nor bit 2 set
            // and those with either, so every row with bit 4 is either removed or kept with bit 4
            // cleared.
            db.execSQL(sqlResetTimeLines, EMPTY_STRING_ARRAY)
            db.execSQL(sqlDeleteAllFriendTimeLineSort, EMPTY_STRING_ARRAY)
            // Also drops the list info that holds the synckey compared in syncTimeline and
            // loadMoreTimeline.
            of(ListInfoService::class.java).deleteListInfoByListInfoId(LightTimeLineList.generateListInfoId())
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * The database delete runs before the type check in getLineRecommendCache, so an invalid type
     * still deletes matching rows and then throws.
     */
    fun deleteLocalAndGetNewLineRecommend(type: String):LineRecommend {
        writableDatabase.delete("LineRecommend", "LineRecommend.itemType = ?", arrayOf(type))
        // After the delete, a cached entry is removed; with no cached entry, the lookup queries
        // the now empty table and caches nothing.
        getLineRecommendCache(type)?.let { cachedLineRecommend ->
            recommendHashMap.remove(type)
        }

        // The returned object is neither stored nor cached; updateLineRecommendRankData fills it
        // and saves it.
        return LineRecommend().apply {
            this.reviewId = ""
            this.itemType = type
        }
    }

    /**
     * Runs the query at subscription time and yields 0 when the cursor has no first row.
     */
    internal fun getTimelineMaxIdx(): Observable<Long> {
        return Observable.fromCallable {
            var maxIdx = 0L
            readableDatabase.rawQuery(sqlQueryTimelineMaxIdx, EMPTY_STRING_ARRAY)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    // Integer division by 1000 truncates, so a smallest sortingFactor of 5000123
                    // is sent as maxIdx 5000.
                    maxIdx = cursor.getLong(cursor.getColumnIndex("idx")) / 1000
                }
            }
            maxIdx
        }
    }

    /**
     * The parameterless request helpers fix the page size at 20 where they take one, and listMode
     * at 1.
     */
    internal fun loadFeeds(): Observable<LightTimeLineList> {
        return loadFeeds(20 , 1)
    }

    internal fun loadMoreFeeds(maxIdx: Long): Observable<LightTimeLineList> {
        return loadMoreFeeds(20, maxIdx, 1)
    }

    private fun loadReviewRecommends(count: Int): Observable<LightTimeLineList> {
        return loadReviewRecommends(count, 1, 1)

    }

    internal fun syncFeeds(synckey: Long, maxIdx: Long): Observable<LightTimeLineList> {
        return syncFeeds(synckey,maxIdx,1)
    }

    /**
     * The database work runs inside fromCallable, so it happens on the subscribing thread each
     * time the Observable is subscribed.
     */
    private fun getTimelineObservable(lowerLimit: Long,
                                      upperLimit: Long,
                                      count: Int): Observable<List<ReviewWithExtra>> {
        return Observable.fromCallable {
            val startTime = System.currentTimeMillis()
            val reviewWithExtras = ArrayList<ReviewWithExtra>()
            readableDatabase.rawQuery(sqlQueryFriendTimelineReviewList,
                    arrayOf(lowerLimit.toString(), upperLimit.toString(), count.toString()))?.use {
                if (it.moveToFirst()) {
                    do {
                        val review = ReviewWithExtra()
                        review.convertFrom(it)
                        review.prepareExtraData()
                        review.book?.also { book ->
                            if (book.bookId.isNullOrEmpty()) {
                                review.book = null
                                if (review.type != 5 &&
                                        review.type != 14 &&
                                        review.type != 18 &&
                                        review.type != 16 &&
                                        review.type != 20) {
                                    WRLog.log(Log.ERROR, TAG, "Book in review is null while reading db data:" + review.reviewId)
                                }
                            }
                        }
                        reviewWithExtras.add(review)
                    } while (it.moveToNext())
                }
            }
            // Related data, list extras and last-play titles are filled in batch after every row
            // is read, so each step sees the whole page.
            of(ReviewListService::class.java).fillingRelatedData(reviewWithExtras)
            ReviewWithExtra.prepareListExtra(reviewWithExtras)
            reviewWithExtras.forEach { it.prepareLastPlayReviewTitle() }

            // The time logged covers the query and all preparation steps.
            Features.of(FeatureReviewOptimization::class.java).logTime(reviewWithExtras, System.currentTimeMillis() - startTime)
            return@fromCallable reviewWithExtras
        }
    }


    /**
     * Emits one empty mutable list whatever the arguments, so getTimelineFromDB prepends nothing
     * and emits an empty list where it falls back to this method.
     */
    fun getRecommendFromDB(recommendLowerLimit : Int, recommendUpperLimit: Int, needRecommendCount: Int,
                           needNewestCache: Boolean = true): Observable<List<LightLineData>> {
        return Observable.just(mutableListOf())
    }
}
