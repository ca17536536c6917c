/*
 * Declares the service for a book's review lists. Sync methods emit a Boolean or a
 * ReviewListResult. FromDB methods emit lists of ReviewWithExtra from local storage. Delete
 * methods clear the stored top and friend reviews for a whole book or for one chapter. Underline
 * methods preload and fetch reviews attached to underlined text. The interface also declares
 * Cursor extension helpers for looping over query results, plus single calls for the QR code, like
 * counts, fake chapter reviews and reading progress.
 */
package com.tencent.calvaza.review.book.model

import android.database.Cursor
import android.graphics.Bitmap
import com.tencent.calvaza.book.domain.ShareProgressData
import com.tencent.calvaza.model.customize.RemoteUnderLine
import com.tencent.calvaza.model.customize.UnderLinePageReview
import com.tencent.calvaza.model.domain.ChapterFakeReview
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.domain.ReviewListResult
import com.tencent.calvaza.review.model.ReviewWithExtra
import rx.Observable

/**
 * 书的点评列表相关服务接口
 */
interface BookReviewListServiceInterface {

    /**
     * 同步最新点评
     */
    fun syncNewestBookReviews(bookId: String): Observable<Boolean>

    /**
     * 同步点评列表顶部的点评
     */
    fun syncBookTopReviews(bookId: String, count: Int = 20): Observable<Boolean>

    /**
     * 同步章评
     */
    fun syncChapterReview(bookId: String, chapterUid: Int): Observable<Boolean>

    /**
     * 同步热门精选点评
     */
    fun syncWonderfulReviewList(bookId: String): Observable<ReviewListResult>

    /**
     * 同步章节热门精选点评
     */
    fun syncWonderfulChapterReviewList(bookId: String, chapterUid: Int): Observable<ReviewListResult>

    /**
     * 同步好友书籍点评列表
     */
    fun syncFriendsBookReviewList(bookId: String): Observable<ReviewListResult>

    /**
     * 同步好友评分点评列表
     */
    fun syncFriendsRatingBookReviewList(bookId: String): Observable<ReviewListResult>

    /**
     * 同步好友章节点评列表
     */
    fun syncFriendsChapterReviewList(bookId: String, chapterUid: Int): Observable<ReviewListResult>

    /**
     * 加载更多头部点评
     */
    fun getMoreBookTopReviews(bookId: String, maxIdx: Int, count: Int): Observable<List<ReviewWithExtra>>

    /**
     * 获取DB里点评列表中的最新点评
     */
    fun getNewestBookReviewFromDB(bookId: String, count: Int): Observable<List<ReviewWithExtra>>

    /**
     * 获取DB里点评列表中的优秀点评
     */
    fun getWonderfulReviewListFromDBInTimes(bookId: String, startCondition: Long, endCondition: Long, uid: Int, count: Int, chapterUpper: Int): Observable<List<ReviewWithExtra>>

    /**
     * Takes the same time bounds and count as getWonderfulReviewListFromDBInTimes, but has no uid
     * or chapterUpper argument to filter by.
     */
    fun getWonderfulReviewListWithoutUidFromDBInTimes(bookId: String, startCondition: Long, endCondition: Long, count: Int): Observable<List<ReviewWithExtra>>

    /**
     * 获取DB里点评列表中的头部点评数据
     */
    fun getBookTopReviewsFromDB(bookId: String, count: Int): Observable<List<ReviewWithExtra>>

    /**
     * 获取DB里点评列表中的章节头部点评数据
     */
    fun getBookChapterTopReviewsFromDB(bookId: String, chapterUid: Int, count: Int): Observable<List<ReviewWithExtra>>

    /**
     * 获取DB里点评列表中的全书朋友点评
     */
    fun getFriendsDiscussReviewListFromDB(bookId: String): Observable<List<ReviewWithExtra>>

    /**
     * 获取DB里的好友评分列表点评
     */
    fun getFriendsRatingReviewListFromDB(bookId: String, count: Int): Observable<List<ReviewWithExtra>>

    /**
     * The delete methods return Unit, so a caller gets no result or error to observe from them.
     */
    fun deleteAllBookTopReview(bookId: String)

    fun deleteAllBookFriendReview(bookId: String)

    /**
     * The chapter variants limit the deletion to the reviews of one chapterUid in the book.
     */
    fun deleteAllBookChapterTopReview(bookId: String, chapterUid: Int)

    fun deleteAllBookChapterFriendReview(bookId: String, chapterUid: Int)

    /**
     * 预先加载划线点评
     */
    fun preloadBookUnderLineReviews(bookId: String, chapterUid: Int, reviews: List<RemoteUnderLine>): Observable<Boolean>

    /**
     * 加载某次划线的点评
     */
    fun loadUnderLineReview(bookId: String, chapterUid: Int, review: RemoteUnderLine): Observable<UnderLinePageReview>

    /**
     * Unlike loadUnderLineReview, this returns a plain Pair of an Int and a review list right
     * away, not an Observable. The underline is picked by its range string.
     */
    fun getUnderLineReviewFromLocal(bookId: String, chapterUid: Int, range: String):  Pair<Int, List<Review>>

    /**
     * 遍历Cursor
     */
    fun Cursor.loop(block: () -> Unit)
    /**
     * 遍历Cursor, 回调下标
     */
    fun Cursor.loopIndex(block: (Int) -> Unit)

    /**
     * 移动到第一个数据并开始遍历
     */
    fun Cursor.moveToFirst(block: () -> Unit)

    /**
     * 移动到第一个数据并开始遍历
     */
    fun Cursor.moveAndLoop(block: (Cursor) -> Unit)

    /**
     * The emitted Bitmap is nullable, so subscribers must handle a missing image.
     */
    fun getProfileMiniQrCode(width: Int): Observable<Bitmap?>

    /**
     * 获取章评点赞数
     */
    fun getChapterReviewLikeCount(bookId: String):Int

    /**
     * 获取假的章评
     */
    fun getChapterFakeReview(bookId: String, chapterUid: Int): ChapterFakeReview?

    /**
     * 获取book下的列表
     */
    fun getReviewListByBookId(bookId: String): List<ReviewWithExtra>

    /**
     * 获取书籍阅读进度数据
     */
    fun getBookProgressData(bookId: String): Observable<ShareProgressData>
}
