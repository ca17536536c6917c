/*
 * Declares the story feed service's contract. It reports related reviews, reading time and
 * document status. It stores and restores each review's detail scroll position, syncs and pages
 * subscribed accounts and recent books, and reads or updates the feed meta kept for a review. The
 * asynchronous members return RxJava 1 Observables. The Cursor helpers are member extensions, so
 * they can only be called inside the scope of an implementing instance.
 */
package com.tencent.calvaza.storyfeedservice.model

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedScrollLayout
import com.tencent.calvaza.home.storyFeed.domain.ReportType
import com.tencent.calvaza.home.storyFeed.domain.StoryDocReportInfo
import com.tencent.calvaza.home.storyFeed.domain.StoryRecentBook
import com.tencent.calvaza.home.storyFeed.domain.StoryStatusReportMeta
import com.tencent.calvaza.home.storyFeed.model.StoryDetailScrollInfo
import com.tencent.calvaza.kvDomain.customize.SubscribedMP
import com.tencent.calvaza.model.domain.StoryFeedMeta
import com.tencent.calvaza.review.model.ReviewWithExtra
import rx.Observable

interface StoryFeedServiceInterface {

    fun reportRelated(
        context: Context,
        type: ReportType,
        relatedReviewId: String,
        reviewList: Array<ReviewWithExtra>,
    )

    /**
     * Callers that do not know the reading progress can omit progressArg, which then defaults to
     * 0.
     */
    fun reportReadingTime(
        context: Context,
        reviewWithExtra: ReviewWithExtra,
        time: Int,
        progressArg: Float = 0F,
    )

    fun reportDocStatus(
        context: Context,
        reviewId: String,
        meta: StoryStatusReportMeta,
        doc: StoryDocReportInfo,
    )

    // 保存记录
    fun saveDetailScrollInfo(coordinatorLayout: QMUIContinuousNestedScrollLayout, reviewId: String, bundle: Bundle)

    // 获取记录
    fun getDetailScrollInfo(reviewId: String): Observable<StoryDetailScrollInfo>

    /**
     * The review id is optional and defaults to null, so callers can sync without tying the
     * request to a review.
     */
    fun syncSubscribedMP(reviewId: String? = null): Observable<Boolean>
    fun loadMoreSubscribedMP(): Observable<List<SubscribedMP>>
    /**
     * This is exposed as an Observable, whereas localRecentBooks below is a plain List that is
     * read synchronously.
     */
    val localSubscribedMP: Observable<List<SubscribedMP>>

    fun syncRecentBooks(): Observable<Boolean>
    val localRecentBooks: List<StoryRecentBook>

    // 获取摘录信息
    fun loadStoryFeedMetaByReviewId(reviewId: String): StoryFeedMeta?
    fun updateStoryFeedMeta(reviewId: String, hints: String, offset: Int)

    /**
     * Unlike reportRelated, this takes no related review id, only the report type and the reviews.
     */
    fun doReport(context: Context, type: ReportType, reviewList: Array<ReviewWithExtra>)

    // Cursor 遍历辅助
    fun Cursor.loop(block: () -> Unit)
    /**
     * The block receives an Int, while loop's block takes no argument and moveAndLoop's block
     * receives the Cursor itself.
     */
    fun Cursor.loopIndex(block: (Int) -> Unit)
    fun Cursor.moveAndLoop(block: (Cursor) -> Unit)
    fun Cursor.moveToFirst(block: () -> Unit)
}
