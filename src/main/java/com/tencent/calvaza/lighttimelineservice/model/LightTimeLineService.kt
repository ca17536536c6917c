/*
 * Serves a friend timeline that is stored in SQLite, mixing the stored friend reviews with
 * recommendation entries and syncing new pages from the network. Reads go through
 * getTimelineFromDB, which turns rows into ReviewWithExtra and wraps them as LightLineData. It
 * then places a batch of recommendations at the rank marker and inserts a recommended-users item
 * by time. syncTimeline and loadMoreTimeline fetch responses and write them through handleResponse
 * only while the stored sync key is unchanged, and loadMoreTimeline then reads the database again.
 * Both recommendation kinds are cached per item type in a companion map that every instance
 * shares.
 */
package com.tencent.calvaza.lighttimelineservice.model

import com.google.common.base.Optional
import com.google.common.primitives.Ints
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.commonwatcher.ReviewWatcher
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.LineRecommend
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewListServiceInterface
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.SingleReviewServiceInterface
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.DevRuntimeException
import com.tencent.calvaza.util.WRLog
import java.util.ArrayDeque
import java.util.Date
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import moai.core.watcher.Watchers
import moai.rx.TransformerShareTo
import moai.storage.Cache
import org.jetbrains.annotations.NotNull
import rx.Observable

/**
 * Members of BaseLightTimeLineService that are not overridden here are forwarded to imp, which
 * includes the two- and three-argument loadFeeds, loadMoreFeeds, syncFeeds and
 * loadMoreRecommendUsers calls used below.
 */
public class LightTimeLineService(imp: BaseLightTimeLineService) : CalvaZaKotlinService(), BaseLightTimeLineService by imp, LightTimeLineServiceInterface {


    /**
     * Wraps every ReviewWithExtra of an emitted list in a new LightLineData tagged with the fixed
     * type. Order is kept, and the result is a fresh ArrayList, which is what lets later steps
     * cast it to MutableList.
     */
    private class TransformData(private val mType: LightLineData.LightLineDataType) : rx.Observable.Transformer<List<ReviewWithExtra>, List<LightLineData>> {
        override fun call(listObservable: rx.Observable<List<ReviewWithExtra>>): rx.Observable<List<LightLineData>> {
            return listObservable.map({list: List<ReviewWithExtra> ->
                val data: java.util.ArrayList<LightLineData> = java.util.ArrayList()
                list.forEach({reviewWithExtra ->
                    val lightLineData: LightLineData = LightLineData()
                    lightLineData.reviewWithExtra = reviewWithExtra
                    lightLineData.type = mType
                    data.add(lightLineData)
                })
                data
            })

        }

    }

    /**
     * Runs in one transaction, so a failure before setTransactionSuccessful rolls back every step.
     * Comments and related factors are removed first because both select their reviews through the
     * same attr condition that the later DELETE makes empty.
     */
    override fun deleteAllTimeLines(): kotlin.Unit {
        val db: SQLiteDatabase = writableDatabase
        db.beginTransactionNonExclusive()
        try {
            db.execSQL(sqlDeleteTimeLineComments, EMPTY_STRING_ARRAY)
            (ServiceHolder.singleReviewService() as SingleReviewServiceInterface).deleteReviewRelatedFactor(sqlQueryTimeLineId)
            // Deletes reviews that have bit 4 set and both bits 1 and 2 clear. Reviews that also
            // carry bit 1 or 2 are kept and only lose bit 4 in the next statement.
            db.execSQL(sqlDeleteTimeLines, EMPTY_STRING_ARRAY)
            db.execSQL(sqlResetTimeLines, EMPTY_STRING_ARRAY)
            db.execSQL(sqlDeleteAllFriendTimeLineSort, EMPTY_STRING_ARRAY)
            // The list info row for the timeline id is dropped together with the sort table, so
            // the stored sync key no longer refers to removed rows.
            WRKotlinService.of(ListInfoService::class.java).deleteListInfoByListInfoId(LightTimeLineList.generateListInfoId())
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Only the rank marker type and the user type are accepted. Any other type throws
     * DevRuntimeException before the database is touched.
     */
    private fun getLineRecommendCache(type: kotlin.String): LineRecommend? {
        if (type != LOCAL_LINE_RECOMMEND_ITEM_TYPE_FOR_RANK && type != LINE_RECOMMEND_ITEM_TYPE_FOR_USER) {
            throw DevRuntimeException("getLineRecommendByType by wrong Type")
        }
        // The database is read only on a cache miss, and only the newest row (highest id) of the
        // type is used. When no row exists nothing is stored, so the next call queries again and
        // the method returns null.
        if (recommendHashMap.get(type) == null) {
            readableDatabase.rawQuery(sqlQueryLineRecommendByType, arrayOf(type))?.use() {cursor ->
                if (cursor.moveToFirst()) {
                    val lineRecommend: LineRecommend = LineRecommend()
                    lineRecommend.convertFrom(cursor)
                    recommendHashMap.put(type, lineRecommend)
                }

            }

        }
        return recommendHashMap.get(type)
    }

    @NotNull() 
    override fun getRecommendFromDB(lowerLimit: kotlin.Int, upperLimit: kotlin.Int, count: kotlin.Int, needChangeBatchOrExtend: kotlin.Boolean): rx.Observable<List<LightLineData>> {
        return rx.Observable.just(java.util.ArrayList<LightLineData>())
    }

    /**
     * Each stored user id string is parsed with Ints.tryParse, and an unparsable entry becomes 0,
     * so ["12", "x"] asks the cache for [12, 0]. Entries the cache returns as null are dropped
     * from the result.
     */
    private fun getRecommendUserList(recommendUser: LineRecommend): List<User> {
        return Cache.of(User::class.java).list(recommendUser.getUsers().map({user: String ->
            Optional.fromNullable(Ints.tryParse(user)).or(0)
        }),mutableListOf()).mapNotNull({it})
    }

    @NotNull() 
    override fun getTimelineFromDB(lowerLimit: kotlin.Long, upperLimit: kotlin.Long, count: kotlin.Int, recommendLowerLimit: kotlin.Int, recommendUpperLimit: kotlin.Int, needRecommendCount: kotlin.Int, needRecommendUserCount: kotlin.Int): rx.Observable<List<LightLineData>> {
        // Loads up to count rows whose sortingFactor is at least lowerLimit and below upperLimit,
        // newest first. For example, 0, 5000, 20 gives the 20 highest factors under 5000.
        return rx.Observable.fromCallable<List<ReviewWithExtra>>{
            val data: java.util.ArrayList<ReviewWithExtra> = java.util.ArrayList()
            readableDatabase.rawQuery(sqlQueryFriendTimelineReviewList, arrayOf(lowerLimit.toString(), upperLimit.toString(), count.toString()))?.use() {cursor ->
                if (cursor.moveToFirst()) {do {
                    val reviewWithExtra: ReviewWithExtra = ReviewWithExtra()
                    reviewWithExtra.convertFrom(cursor)
                    reviewWithExtra.prepareExtraData()
                    // A joined book without a usable id is cleared so later steps see no book. The
                    // error log is skipped for review types 5, 14, 16, 18 and 20.
                    if (reviewWithExtra.getBook() != null) {
                        val bookId: kotlin.String? = reviewWithExtra.getBook()!!.getBookId()
                        if (bookId == null || bookId.isEmpty()) {
                            reviewWithExtra.setBook(null)
                            if (reviewWithExtra.getType() != 5 && reviewWithExtra.getType() != 14 && reviewWithExtra.getType() != 18 && reviewWithExtra.getType() != 16 && reviewWithExtra.getType() != 20) {
                                WRLog.log(6, TAG, "Book in review is null while reading db data:" + reviewWithExtra.getReviewId())
                            }

                        }

                    }

                    data.add(reviewWithExtra)
                } while (cursor.moveToNext()) }

            }

            // Related data, list-level extras and last-play titles are filled only after the
            // cursor is closed, once per page instead of once per row.
            val reviewList: List<ReviewWithExtra> = data
            (ServiceHolder.reviewListService() as ReviewListServiceInterface).fillingRelatedData(reviewList)
            ReviewWithExtra.prepareListExtra(reviewList)
            reviewList.forEach({reviewWithExtra: ReviewWithExtra ->
                reviewWithExtra.prepareLastPlayReviewTitle()
            })
            data
        }.compose(TransformData(LightLineData.LightLineDataType.Review)).flatMap({list: List<LightLineData> ->
            if (needRecommendCount <= 0) {
                rx.Observable.just(list)

            } else {
                // The rank marker is the stored LineRecommend of the local rank type. Its review
                // id and createTime decide where the recommendation batch fits in this page.
                val recommendCache: LineRecommend? = getLineRecommendCache(LightTimeLineService.Companion.LOCAL_LINE_RECOMMEND_ITEM_TYPE_FOR_RANK)
                if (recommendCache != null) {
                    var index: kotlin.Int = -1
                    var recommendInsertIndex: kotlin.Int = -1
                    var i: kotlin.Int = 0
                    while (i < list.size) {
                        val reviewWithExtra: ReviewWithExtra? = list.get(i).reviewWithExtra
                        if (reviewWithExtra != null) {
                            if (reviewWithExtra.getReviewId() == recommendCache.getReviewId()) {
                                index = i
                                break

                            }

                            // Records the first review whose latest activity is at or before the
                            // marker time. For a marker at 1000 and sort times 1500, 1200, 900,
                            // the index is 2.
                            if (recommendInsertIndex < 0 && getSortTime(reviewWithExtra).getTime() <= recommendCache.createTime.getTime()) {
                                recommendInsertIndex = i
                            }

                        }

                        i++
                    }
                    // An exact match on the marker review id wins over the time-based position,
                    // but either one only tells whether the batch goes in, not where.
                    if (index >= 0) {
                        recommendInsertIndex = index
                    }
                    // Recommendations are put on top once the rank marker review, or an older one, is in this page
                    if (recommendInsertIndex >= 0) {
                        getRecommendFromDB(recommendLowerLimit, recommendUpperLimit, needRecommendCount).map({recmList: List<LightLineData> ->
                            (list as MutableList<LightLineData>).addAll(0, recmList)
                            list
                        })

                    } else {
                        rx.Observable.just(list)

                    }

                } else if (list.isEmpty()) {
                    getRecommendFromDB(recommendLowerLimit, recommendUpperLimit, needRecommendCount)

                } else {
                    rx.Observable.just(list)

                }

            }

        }).map({list: List<LightLineData> ->
            val data: java.util.ArrayList<LightLineData> = java.util.ArrayList(list)
            if (needRecommendUserCount > 0) {
                val recommendCache: LineRecommend? = getLineRecommendCache(LightTimeLineService.Companion.LINE_RECOMMEND_ITEM_TYPE_FOR_USER)
                if (recommendCache != null) {
                    val recommendUserList: List<User> = getRecommendUserList(recommendCache)
                    if (recommendUserList.size > 0) {
                        val userItem: LightLineData = LightLineData(recommendUserList, recommendCache.getTips(), recommendCache.getId())
                        val listSize: kotlin.Int = list.size
                        // The recommended users go before the first review older than the recommendation, otherwise at the end
                        for (it in 0 until listSize) {
                            val lightLineData: LightLineData = list.get(it)
                            val reviewWithExtra: ReviewWithExtra? = lightLineData.reviewWithExtra
                            // Only Review entries are compared, so recommendation items placed
                            // earlier are passed over. A user recommendation without createTime
                            // always lands at the end.
                            if (recommendCache.createTime != null && reviewWithExtra != null && lightLineData.type === LightLineData.LightLineDataType.Review && getSortTime(reviewWithExtra).getTime() < recommendCache.createTime.getTime()) {
                                data.add(it, userItem)

                                break
                            }

                        if (it == listSize - 1) {
                            data.add(userItem)
                        }}
                    }

                }

            }

            data
        })

    }

    /**
     * Yields the smallest sortingFactor in the sort table divided by 1000 with integer division,
     * so 1234567 becomes 1234. The value stays 0 when the query returns no row or no idx column.
     */
    private fun getTimelineMaxIdx(): rx.Observable<kotlin.Long> {
        return rx.Observable.fromCallable({
            var idx: kotlin.Long = 0L
            readableDatabase.rawQuery(sqlQueryTimelineMaxIdx, EMPTY_STRING_ARRAY)?.use() {cursor ->
                if (cursor.moveToFirst()) {
                    val index: kotlin.Int = cursor.getColumnIndex("idx")
                    if (index > -1) {
                        idx = cursor.getLong(index) / 1000
                    }

                }

            }

            idx
        })

    }

    /**
     * Uses a fixed count of 20. The meaning of the trailing 1 is defined by the delegated
     * implementation.
     */
    private fun loadFeeds(): rx.Observable<LightTimeLineList> {
        return loadFeeds(20, 1)
    }

    private fun loadMoreFeeds(maxIdx: kotlin.Long): rx.Observable<LightTimeLineList> {
        return loadMoreFeeds(20, maxIdx, 1)
    }

    private fun loadReviewRecommends(count: kotlin.Int): rx.Observable<LightTimeLineList> {
        return loadReviewRecommends(count, 1, 1)
    }

    @NotNull() 
    override fun loadMoreRecommendUsers(): rx.Observable<LightLineData> {
        // Network errors are turned into a null response, so the chain still goes on to read the
        // cached user recommendation. The Boolean from the first map is not used afterwards.
        return loadMoreRecommendUsers(LOAD_LIGHT_LINE_RECOMMEND_USER_ONCE).onErrorResumeNext(rx.Observable.just(null)).map({response: LightTimeLineList? ->
            if (response != null && !response!!.isContentEmpty()) {
                // Writing the response comes before the cache read below, so that read sees the
                // new data only if handleResponse also updates the cache through
                // setLineRecommendCache.
                response!!.handleResponse(writableDatabase)
                true

            } else {
                false

            }

        }).map({result: kotlin.Boolean ->
            val recommendCache: LineRecommend? = getLineRecommendCache(LightTimeLineService.Companion.LINE_RECOMMEND_ITEM_TYPE_FOR_USER)
            if (recommendCache != null) {
                val recommendUserList: List<User> = getRecommendUserList(recommendCache)
                if (recommendUserList.size > 0) {
                    // Emits null when there is no user recommendation or none of its users are in
                    // the cache.
                    LightLineData(recommendUserList, recommendCache.getTips(), recommendCache.getId())

                } else {
                    null

                }

            } else {
                null

            }

        }).compose(TransformerShareTo("loadMoreRecommendUsers"))

    }

    @NotNull() 
    override fun loadMoreTimeline(upperLimit: kotlin.Long, count: kotlin.Int, recommendLowerLimit: kotlin.Int, recommendUpperLimit: kotlin.Int, needRecommendCount: kotlin.Int, needRecommendUserCount: kotlin.Int): rx.Observable<List<LightLineData>> {
        // Always reads from 0L, so only upperLimit bounds the page. A full page of at least count
        // items ends the call without any network request.
        return getTimelineFromDB(0L, upperLimit, count, recommendLowerLimit, recommendUpperLimit, needRecommendCount, needRecommendUserCount).flatMap({reviewList ->
            if (reviewList != null && reviewList.size >= count) {
                rx.Observable.just(reviewList)

            } else {
                // The sync key is read before the request so it can be compared afterwards. The
                // fetch starts from the value of getTimelineMaxIdx.
                WRKotlinService.of(ListInfoService::class.java).getSynckeyNotNegative(LightTimeLineList.generateListInfoId()).flatMap({syncKey: kotlin.Long? ->
                    getTimelineMaxIdx().flatMap({idx: kotlin.Long -> loadMoreFeeds(idx)}).map({response: LightTimeLineList? ->
                        if (response != null && !response!!.isContentEmpty()) {
                            val synckey: kotlin.Long = WRKotlinService.of(ListInfoService::class.java).getSynckey(LightTimeLineList.generateListInfoId())
                            // The response is written only when the stored key still equals the
                            // one read at the start. Otherwise the data is dropped, but true is
                            // still returned and the database is read again.
                            if (syncKey != null && syncKey == synckey) {
                                response!!.handleResponse(writableDatabase)
                            }

                            true

                        } else {
                            false

                        }

                    })

                }).flatMap({success: kotlin.Boolean ->
                    if (success == false) {
                        rx.Observable.just(reviewList)

                    } else {
                        getTimelineFromDB(0L, upperLimit, count, recommendLowerLimit, recommendUpperLimit, needRecommendCount, needRecommendUserCount)

                    }

                })

            }

        })

    }

    @NotNull() 
    override fun loadRecommends(count: kotlin.Int): rx.Observable<kotlin.Boolean> {
        val observable: rx.Observable<kotlin.Boolean> = rx.Observable.just(false)
        return observable
    }

    override fun setLineRecommendCache(type: kotlin.String, lineRecommend: LineRecommend): kotlin.Unit {
        if (type != LOCAL_LINE_RECOMMEND_ITEM_TYPE_FOR_RANK && type != LINE_RECOMMEND_ITEM_TYPE_FOR_USER) {
            throw DevRuntimeException("getLineRecommendByType by wrong Type")
        }
        lineRecommend.setItemType(type)
        recommendHashMap.put(type, lineRecommend)
    }

    private fun syncFeeds(synckey: kotlin.Long, maxIdx: kotlin.Long): rx.Observable<LightTimeLineList> {
        return syncFeeds(synckey, maxIdx, 1)
    }

    /**
     * JvmOverloads has no effect here because the only parameter has no default value.
     */
    @JvmOverloads
    @NotNull() 
    override fun syncTimeline(fromPush: kotlin.Boolean): rx.Observable<kotlin.Boolean> {
        // A sync key of 0 or an empty sort table (index 0) triggers a fresh first-page load.
        // Otherwise an incremental sync starts from the stored key and that index.
        return WRKotlinService.of(ListInfoService::class.java).getSynckeyNotNegative(LightTimeLineList.generateListInfoId()).flatMap({synckey ->
            (if (synckey == 0L) loadFeeds() else getTimelineMaxIdx().flatMap({idx: kotlin.Long ->
                (if (idx == 0L) loadFeeds() else syncFeeds(synckey, idx))
            })).onErrorResumeNext(Observable.empty()).map({response: LightTimeLineList? ->
                if (response == null || response!!.isContentEmpty()) {
                    false

                } else {
                    val updateReviewIdSet: java.util.HashSet<kotlin.String?> = HashSet()
                    // Timeline review ids are pushed with addFirst, so their order is reversed,
                    // while recommendation review ids are appended at the end. For data [a, b] and
                    // recommend [r], the order is b, a, r.
                    val allReviews: ArrayDeque<kotlin.String?> = ArrayDeque()
                    if (response!!.data != null) {
                        response!!.data!!.forEach({obj ->
                            if (obj.review != null) {
                                obj.review!!.let{ review ->
                                
                                allReviews.addFirst(obj.reviewId)
                                if (review.book != null) {
                                    // The set collects book ids of the reviews, even though it is
                                    // passed on under the name updateReviewIdSet.
                                    updateReviewIdSet.add(review.book!!.bookId)
                                }
                                }
                            }
                        })
                    }

                    // The key is read again just before writing, so a response is written only if
                    // no other write changed the stored key during the request.
                    val tSynckey: kotlin.Long = WRKotlinService.of(ListInfoService::class.java).getSynckey(LightTimeLineList.generateListInfoId())
                    if (synckey != null && synckey == tSynckey) {
                        response!!.handleResponse(writableDatabase)
                    }

                    if (response!!.recommend != null) {
                        response!!.recommend!!.forEach({recommend ->
                            recommend.reviewItem?.let{ reviewItem ->
                            
                            reviewItem.review?.let{ review2 ->
                            
                            allReviews.add(review2.reviewId)
                            }
                            }
                        })
                    }

                    // Watchers are told about every collected id even when the sync key check
                    // skipped the write, and nulls are removed first.
                    Watchers.of(ReviewWatcher::class.java).updateReview(updateReviewIdSet.filterNotNull().toSet(), allReviews.filterNotNull(), fromPush)
                    true

                }

            })

        }).onErrorReturn({ false }).compose(TransformerShareTo("syncTimeline"))

    }

    /**
     * Resets the rank marker to the first review of the sorted timeline that is not in
     * followerReviewIds, using its latest activity time as createTime. The marker is saved to the
     * database and then cached.
     */
    override fun updateLineRecommendRankData(followerReviewIds: kotlin.String): kotlin.Unit {
        val recommendDeleteCache: LineRecommend = deleteLocalAndGetNewLineRecommend(LightTimeLineService.Companion.LOCAL_LINE_RECOMMEND_ITEM_TYPE_FOR_RANK)
        var friendTimeLineReviewWithIndex: ReviewWithExtra? = getFriendTimelineReviewInOrder(followerReviewIds, 1)
        if (friendTimeLineReviewWithIndex != null) {
            recommendDeleteCache.setReviewId(friendTimeLineReviewWithIndex!!.getReviewId())
            recommendDeleteCache.createTime = getSortTime(friendTimeLineReviewWithIndex)
            recommendDeleteCache.updateOrReplace(writableDatabase)
            setLineRecommendCache(LOCAL_LINE_RECOMMEND_ITEM_TYPE_FOR_RANK, recommendDeleteCache)
        }

        // If every review is excluded, the lookup is tried again with "()", which excludes
        // nothing. If the timeline is empty, the marker stays deleted from both the database and
        // the cache.
        if (friendTimeLineReviewWithIndex == null) {
            friendTimeLineReviewWithIndex = getFriendTimelineReviewInOrder("()", 1)
            if (friendTimeLineReviewWithIndex != null) {
                recommendDeleteCache.setReviewId(friendTimeLineReviewWithIndex!!.getReviewId())
                recommendDeleteCache.createTime = getSortTime(friendTimeLineReviewWithIndex)
                recommendDeleteCache.updateOrReplace(writableDatabase)
                setLineRecommendCache(LOCAL_LINE_RECOMMEND_ITEM_TYPE_FOR_RANK, recommendDeleteCache)
            }

        }

    }

    @NotNull() 
    override fun deleteLocalAndGetNewLineRecommend(type: kotlin.String): LineRecommend {
        // Deletes every stored row of the type. The cache check that follows runs the type
        // validation, so an unsupported type throws only after its rows are deleted.
        writableDatabase.delete("LineRecommend", "LineRecommend.itemType = ?", arrayOf(type))
        if (getLineRecommendCache(type) != null) {
            recommendHashMap.remove(type)
        }

        val lineRecommend: LineRecommend = LineRecommend()
        // The new recommendation starts with an empty review id and is not persisted. Callers set
        // its fields and save it themselves.
        lineRecommend.setReviewId("")
        lineRecommend.setItemType(type)
        return lineRecommend
    }





    /**
     * followerReviewIds is pasted into the SQL text at #ids#, so it must be a parenthesized SQL
     * value list. LIMIT order with moveToLast yields the order-th newest review (1-based), so
     * order 3 gives the third, or the last one if fewer rows exist.
     */
    override fun getFriendTimelineReviewInOrder(followerReviewIds: kotlin.String, order: kotlin.Int): ReviewWithExtra? {
        var timeLineReviewWithExtra: ReviewWithExtra? = null
        readableDatabase.rawQuery(sqlQueryFriendTimelineReview.replace("#ids#", followerReviewIds), arrayOf(order.toString()))?.use() {cursor ->
            if (cursor.moveToLast()) {
                // Only reviewId, createTime, repostTime and likeTime are selected, so the returned
                // object has just those fields filled.
                timeLineReviewWithExtra = ReviewWithExtra()
                timeLineReviewWithExtra!!.convertFrom(cursor)
            }

        }

        return timeLineReviewWithExtra
    }

    public companion object {
        val LINE_RECOMMEND_ITEM_TYPE_FOR_USER: kotlin.String = "User"
        /**
         * Belongs to the companion object, so the cached recommendations are shared by all
         * instances and threads. Entries change only through setLineRecommendCache, the lazy load
         * and deleteLocalAndGetNewLineRecommend.
         */
        private val recommendHashMap: ConcurrentHashMap<kotlin.String, LineRecommend> = ConcurrentHashMap()
        /**
         * Takes three parameters in order: the lower bound (inclusive), the upper bound
         * (exclusive) and the row limit. Only rows with offline below 3, attr bit 4 set and type
         * below 28 are returned.
         */
        private final val sqlQueryFriendTimelineReviewList: kotlin.String = "SELECT " + Review.getAllQueryFields() + ", " + User.getAllQueryFields(User.QueryAlias.Author) + ", " + Book.getQueryFields("id", "bookId", "author", "cover", "format", "author", "title", "star", "bookStatus", "type", "payType") + " FROM FriendTimeLineSort INNER JOIN Review ON FriendTimeLineSort.id = Review.id " + "LEFT JOIN Book ON Review.book = Book.id " + "INNER JOIN User AS Author ON Review.author = Author_id " + "WHERE Review.offline < " + 3 + " AND Review.attr & 4 AND FriendTimeLineSort.sortingFactor >= ? " + "AND FriendTimeLineSort.sortingFactor < ?  AND Review.type<28 " + "ORDER BY FriendTimeLineSort.sortingFactor DESC " + "LIMIT ? "
        /**
         * Contains the #ids# placeholder, which must be replaced before use, and takes the limit
         * as its only bound parameter.
         */
        private final val sqlQueryFriendTimelineReview: kotlin.String = "SELECT " + Review.getQueryFields("reviewId", "createTime", "repostTime", "likeTime") + " FROM FriendTimeLineSort INNER JOIN Review ON FriendTimeLineSort.id = Review.id " + "WHERE Review.offline < " + 3 + " AND Review.attr & 4 AND Review.type<28 " + "AND Review.reviewId NOT IN #ids# " + "ORDER BY FriendTimeLineSort.sortingFactor DESC " + "LIMIT ? "
        private final val sqlDeleteTimeLines: kotlin.String = "DELETE FROM Review WHERE  (attr&" + 4 + ") AND ( attr&" + 1 + " = 0 " + " AND attr&" + 2 + " = 0) "
        private final val sqlDeleteAllFriendTimeLineSort: kotlin.String = "DELETE FROM FriendTimeLineSort"
        private final val sqlDeleteTimeLineComments: kotlin.String = "DELETE FROM Comment WHERE Comment.reviewId IN " + " ( SELECT reviewId FROM Review WHERE  (attr&" + 4 + ") AND ( attr&" + 1 + " = 0 " + " AND attr&" + 2 + " = 0) " + " )"
        private final val sqlResetTimeLines: kotlin.String = "UPDATE Review SET attr=attr&(~4) " + " WHERE  (attr&" + 4 + ") AND ( attr&" + 1 + " > 0 " + " OR attr&" + 2 + " > 0) "
        private final val sqlQueryTimeLineId: kotlin.String = "SELECT id FROM Review WHERE  (attr&" + 4 + ") AND ( attr&" + 1 + " = 0 " + " AND attr&" + 2 + " = 0) "
        private final val sqlQueryTimeLineReviewId: kotlin.String = "SELECT reviewId FROM Review WHERE  (attr&" + 4 + ") AND ( attr&" + 1 + " = 0 " + " AND attr&" + 2 + " = 0) "
        private final val sqlQueryLineRecommendList: kotlin.String = "SELECT " + LineRecommend.getAllQueryFields() + " FROM LineRecommend " + "WHERE LineRecommend.itemType != '" + LightTimeLineService.Companion.LOCAL_LINE_RECOMMEND_ITEM_TYPE_FOR_RANK + "' AND LineRecommend.itemType != '" + LightTimeLineService.Companion.LINE_RECOMMEND_ITEM_TYPE_FOR_USER + "' AND LineRecommend.id > ? AND LineRecommend.id < ?  " + "ORDER BY LineRecommend.id DESC " + "LIMIT ? "
        private final val sqlQueryTotalCountOfLineRecommend: kotlin.String = "SELECT Count(*) FROM LineRecommend " + "WHERE LineRecommend.itemType != '" + LightTimeLineService.Companion.LOCAL_LINE_RECOMMEND_ITEM_TYPE_FOR_RANK + "' AND LineRecommend.itemType != '" + LightTimeLineService.Companion.LINE_RECOMMEND_ITEM_TYPE_FOR_USER + "' AND LineRecommend.id > ? AND LineRecommend.id < ? "
        private final val sqlQueryLineRecommendByType: kotlin.String = "SELECT " + LineRecommend.getAllQueryFields() + " FROM LineRecommend " + "WHERE LineRecommend.itemType = ?  " + "ORDER BY LineRecommend.id DESC " + "LIMIT 1 "
        /**
         * Picks the smallest sorting factor, the oldest point of the stored timeline, which
         * loadMoreFeeds and syncFeeds receive as maxIdx.
         */
        private final val sqlQueryTimelineMaxIdx: kotlin.String = "SELECT MIN(FriendTimeLineSort.sortingFactor) AS idx FROM FriendTimeLineSort"
        const val GET_LIGHT_LINE_RECOMMEND_ONCE: kotlin.Int = 2
        const val LOAD_LIGHT_LINE_RECOMMEND_USER_ONCE: kotlin.Int = 1
        const val LOCAL_LINE_RECOMMEND_ITEM_TYPE_FOR_RANK: kotlin.String = "localLineRecommendItemTypeForRank"

        private fun Date?.confirmInit(): Date {
            return if (this != null) this else Date(0L)
        }

        @JvmStatic()
        public fun getSortTime(review: Review): Date {
            return maxOf(review.getRepostTime() ?: Date(0L), review.getLikeTime() ?: Date(0L), review.getCreateTime() ?: Date(0L))
        }

        val loadRecommendLineCount: kotlin.Int
            get() = 3
    }

}
