/*
 * Defines the timeline service: syncing the timeline, reading timeline and recommendation entries
 * from the local database by range, and loading more from the server. It also covers clearing
 * local timelines and keeping the recommendation cache and its ranking. `syncTimeline` defaults to
 * not coming from a push, and `loadRecommends` defaults to 10 items. The methods that load data
 * return `Observable`s. The delete, rank and cache methods run synchronously. The `Cursor`
 * extension helpers are declared as members, so they can be called only where an implementation of
 * this interface is the receiver in scope.
 */
package com.tencent.calvaza.lighttimelineservice.model

import android.database.Cursor

import com.tencent.calvaza.model.domain.LineRecommend
import com.tencent.calvaza.review.model.ReviewWithExtra

import rx.Observable

interface LightTimeLineServiceInterface {

    /**
     * 同步时间线
     */
    fun syncTimeline(fromPush: Boolean = false): Observable<Boolean>

    /**
     * 得到特定时间范围内的时间线
     */
    fun getTimelineFromDB(
            lowerLimit: Long,
            upperLimit: Long,
            count: Int,
            recommendLowerLimit: Int,
            recommendUpperLimit: Int,
            needRecommendCount: Int,
            needRecommendUserCount: Int): Observable<List<LightLineData>>


    /**
     * 加载更多时间线数据
     */
    fun loadMoreTimeline(
            upperLimit: Long,
            count: Int,
            recommendLowerLimit: Int,
            recommendUpperLimit: Int,
            needRecommendCount: Int,
            needRecommendUserCount: Int): Observable<List<LightLineData>>

    /**
     * 得到一段范围内的推荐数据
     */
    fun getRecommendFromDB(lowerLimit: Int, upperLimit: Int, count: Int, needChangeBatchOrExtend: Boolean = true): Observable<List<LightLineData>>

    /**
     * 加载更多的推荐书评数据
     */
    fun loadRecommends(count: Int = 10): Observable<Boolean>

    /**
     *  加载更多的推荐用户
     */
    fun loadMoreRecommendUsers(): Observable<LightLineData>

    /**
     * 删除所有时间线数据
     */
    fun deleteAllTimeLines()

    /**
     *  删除本地数据并获取新的时间线推荐数据
     */
    fun deleteLocalAndGetNewLineRecommend(type: String): LineRecommend

    /**
     * 更新时间线推荐的排序数据
     */
    fun updateLineRecommendRankData(followerReviewIds: String)

    /**
     * 设置时间线推荐数据的缓存
     */
    fun setLineRecommendCache(type: String, lineRecommend: LineRecommend)

    /**
     * 根据顺序获取好友时间线中的书评
     */
    fun getFriendTimelineReviewInOrder(followerReviewIds: String, order: Int): ReviewWithExtra?

    fun Cursor.loop(block: () -> Unit)

    /**
     * Unlike `loop`, its block receives the cursor itself.
     */
    fun Cursor.moveAndLoop(block: (Cursor) -> Unit)

    /**
     * Its block receives an `Int`.
     */
    fun Cursor.loopIndex(block: (Int) -> Unit)

    /**
     * A member `moveToFirst()` with no arguments wins over this extension, so this version is
     * picked only when a block is passed.
     */
    fun Cursor.moveToFirst(block: () -> Unit)
}
