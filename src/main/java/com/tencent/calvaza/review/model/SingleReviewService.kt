/*
 * Keeps reviews, comments, likes and reposts in the local SQLite store first, then sends each
 * change to the server through Rx observables. On success the local rows get the server's values
 * and the queued OfflineRequests entry is deleted; on failure the request's error count goes up,
 * or, for server error code -2050, the local change is rolled back and the blacklist flags are
 * passed to UserBlackedWatcher. handleOffline replays queued requests. A review that has only a
 * local id is added to the server first, and the like, repost or comment is sent from the add
 * callback. localIdMap and the draft map are shared in-memory state, and the id lookups fall back
 * to localIdMap when a local id has no row.
 */
package com.tencent.calvaza.review.model

import android.util.Log
import com.alibaba.fastjson.JSON
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.book.kol.model.KOLReviewService
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvDomain.generate.KVReviewRelatedFactor
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.customizeDomain.RefMpInfo
import com.tencent.calvaza.model.customize.ReviewLectureExtra
import com.tencent.calvaza.model.customizeDomain.SenseExtra
import com.tencent.calvaza.model.domain.ChapterFakeReview
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.FriendBookReviewListSort
import com.tencent.calvaza.model.domain.FriendTimeLineSort
import com.tencent.calvaza.model.domain.OfflineDomain
import com.tencent.calvaza.model.domain.RefContent
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.ReviewExtra
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.mpservice.MpService
import com.tencent.calvaza.network.WRKotlinService.Companion.of
import com.tencent.calvaza.network.interceptor.BlockInterceptor
import com.tencent.calvaza.offlineresend.domain.BaseRequestArgs
import com.tencent.calvaza.offlineresend.OfflineRequests
import com.tencent.calvaza.offlineresend.action.ResendOfflineAction
import com.tencent.calvaza.offlineresend.domain.ChapterReviewLikeRequest
import com.tencent.calvaza.offlineresend.domain.ReviewCommentLikeRequest
import com.tencent.calvaza.offlineresend.domain.ReviewCommentRequest
import com.tencent.calvaza.offlineresend.domain.ReviewDelCommentRequest
import com.tencent.calvaza.offlineresend.domain.ReviewLikeRequest
import com.tencent.calvaza.offlineresend.domain.ReviewRepostRequest
import com.tencent.calvaza.offlineresend.watcher.HandleOfflineWatcher
import com.tencent.calvaza.review.book.model.FriendsBookReviewList
import com.tencent.calvaza.review.book.model.WonderfulBookReviewList
import com.tencent.calvaza.review.callback.AddReviewCallback
import com.tencent.calvaza.review.lecture.model.LectureReviewService
import com.tencent.calvaza.review.model.domain.CommentLikeResult
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.user.model.UserService
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.util.log.osslog.TransformerKeyFunc
import com.tencent.calvaza.watcher.ReviewAddWatcher
import com.tencent.calvaza.watcher.ReviewCommentAddWatcher
import com.tencent.calvaza.watcher.UserBlackedWatcher

import java.util.ArrayList
import java.util.Date
import java.util.HashMap

import moai.core.watcher.Watchers
import moai.rx.TransformDelayShareTo
import moai.rx.TransformerShareTo
import moai.storage.Cache

import retrofit2.HttpException

import rx.Observable
import rx.Subscriber
import rx.functions.Action1
import rx.functions.Func2

/**
 * Besides the local and offline flow it exposes plain delegates to SingleReviewSqliteHelper,
 * paging helpers for comments and likes, and in-memory drafts keyed by caller-chosen strings.
 */
abstract class SingleReviewService : CalvaZaKotlinService(), BaseSingleReviewService, ResendOfflineAction, SingleReviewItemSaveAction, HandleOfflineWatcher {

    /**
     * Progress counters for the batch resend of offline added reviews; resendOfflineReview resets
     * the current count to 0 and sets the total to the batch size before handing off to
     * ResendOfflineReviewAction.
     */
    internal var currentAddReviewCount: Int = 0
    internal var totalAddReviewCount: Int = 0

    /**
     * Registers this instance with Watchers on the background scheduler, so that watcher callbacks
     * this class implements, such as handleOffline, reach it. This runs before reviewSqliteHelper
     * below is initialised, because Kotlin runs initialisers in declaration order.
     */
    init {
        Watchers.bind(this, WRSchedulers.background())
    }

    private val reviewSqliteHelper = SingleReviewSqliteHelper(sqliteHelper)

    // maps a local review id to the id returned by the server after it was added
    val localIdMap = HashMap<String, String>()

    /**
     * Writes or overwrites the review's row in the friends' book-review ordering, using the factor
     * computed by FriendsBookReviewList; updateOrReplace makes repeated calls for one review id
     * overwrite each other.
     */
    private fun addFriendBookReviewSort(review: Review, db: SQLiteDatabase) {
        FriendBookReviewListSort().run {
            reviewId = review.reviewId
            sortingFactor = FriendsBookReviewList.calculateSortFactor(review)
            updateOrReplace(db)
        }
    }

    /**
     * The timeline order uses the creation time in milliseconds, so a review created later gets a
     * larger sorting factor.
     */
    private fun addFriendTimeLineSort(review: Review, db: SQLiteDatabase) {
        FriendTimeLineSort().run {
            reviewId = review.reviewId
            sortingFactor = review.createTime.time
            updateOrReplace(db)
        }
    }

    /**
     * Sends one review to the server and reconciles the local copy with the result. A null network
     * function falls back to getDefaultAddReviewNetworkObs for the review's type. callback and the
     * ReviewAddWatcher events carry the outcome to callers such as commentReview, likeReview and
     * handleOffline.
     */
    internal fun doAddReview(review: ReviewWithExtra, getAddReviewNetworkFunc: Func2<Int, ReviewWithExtra, Observable<Review>>?, callback: AddReviewCallback?, requestId: String) {
        // The helper call in onNext may replace these fields with server values, so the original
        // id and reviewId are kept here for the id map and the watcher event.
        val originId = review.id
        val originReviewId = review.reviewId

        // Without a book id the add is sent with version 0.
        var version = 0
        if (review.book != null && review.book.bookId != null) {
            val service = of(BookService::class.java)
            version = service.getBookCurrentVersion(review.book)
            val bookOldVersionMap = of(BookService::class.java).bookOldVersionMap
            val lastVersion = bookOldVersionMap[review.book!!.bookId]
            // When the book's old-version map holds an entry that differs from the current
            // version, the add is dropped with no request, no callback and no watcher event. For
            // example, an entry of 5 against a current version of 6 returns here; a missing entry
            // or 6 against 6 goes on.
            if (lastVersion != null && lastVersion != version) {
                return
            }
        }

        (getAddReviewNetworkFunc
                ?: getDefaultAddReviewNetworkObs(review.type))
                .call(version, review).compose(TransformDelayShareTo("addreview", originReviewId))
                .subscribeOn(WRSchedulers.background())
                .subscribe(object : Subscriber<Review>() {
                    override fun onCompleted() {}

                    // Every error path ends by telling the callback and the watcher that the add
                    // failed. Only a -2050 HttpException removes the local review; any other error
                    // keeps it and bumps its error count.
                    override fun onError(e: Throwable) {
                        if (e is HttpException) {
                            if (-2050 == e.errorCode) {
                                deleteLocalReview(review)
                                val jsonObject = JSON.parseObject(e.jsonInfo)
                                val blackUser = jsonObject.getBoolean(BlockInterceptor.BLACK_USER_KEY)
                                val blackedMe = jsonObject.getBoolean(BlockInterceptor.BLACK_ME_KEY)
                                // The blacklist event is raised only when the error JSON holds
                                // both boolean flags.
                                if (blackUser != null && blackedMe != null) {
                                    Watchers.of<UserBlackedWatcher>(UserBlackedWatcher::class.java).onUserBlacked(blackUser, blackedMe)
                                }
                            } else {
                                WRLog.log(Log.ERROR, TAG, "Error on doAddReview ", e)
                                reviewSqliteHelper.increaseReviewErrorCount(review.id)
                            }
                        } else {
                            WRLog.log(android.util.Log.ERROR, TAG, "Error on doAddReview ", e)
                            reviewSqliteHelper.increaseReviewErrorCount(review.id)
                        }
                        callback?.onFailed(review.reviewId)
                        Watchers.of<ReviewAddWatcher>(ReviewAddWatcher::class.java).networkReviewAddFailed(review.reviewId, requestId)
                    }

                    // After the helper call, review.reviewId holds the server's id, so the map
                    // links the original local id to it and later lookups by the local id still
                    // resolve.
                    override fun onNext(returnReview: Review) {
                        reviewSqliteHelper.updateReviewAfterAddSuccess(returnReview, review, originId, originReviewId)
                        localIdMap[originReviewId] = review.reviewId
                        callback?.run {
                            WRLog.log(android.util.Log.INFO, TAG, "review added:" + review.reviewId)
                            onAddReview(review.reviewId)
                        }
                        Watchers.of<ReviewAddWatcher>(ReviewAddWatcher::class.java).networkReviewAdd(originReviewId, review, requestId)
                    }
                })
    }

    /**
     * Sends one comment for a review that already has a server id. A null review or a comment
     * without reviewId does nothing, so no request is counted or deleted.
     */
    private fun doCommentReview(review: Review?, comment: Comment) {
        if (review == null) {
            return
        }
        val commentReviewId = comment.reviewId ?: return
        val db = writableDatabase
        val userVid = comment.replyUser?.userVid ?: ""
        val commentId = comment.toCommentId ?: ""
        // The request id is built from the review id, the content, the reply user's vid as a
        // number (0 when missing or not numeric) and the target comment id; success deletes the
        // queued entry under this id and failures count against it.
        val requestId = ReviewCommentRequest.generateId(review.reviewId, comment.content
                ?: "", userVid.toIntOrNull() ?: 0, commentId)
        // A reply needs both a reply user vid and a target comment id; otherwise the comment goes
        // out as a reward comment when isReward is set, else as a plain comment.
        val req = if (!userVid.isBlank() && !commentId.isBlank()) {
            Comment(commentReviewId, comment.content ?: "", userVid.toInt(), commentId)
        } else {
            if (comment.isReward) {
                RewardComment(commentReviewId, comment.content ?: "", 1)
            } else {
                Comment(commentReviewId, comment.content ?: "")
            }
        }
        req.compose(TransformDelayShareTo<Comment>("doCommentReview", comment.commentId))
                .compose(TransformerKeyFunc(OsslogDefine.KeyFunc.CommentBook))
                .subscribe(object : Subscriber<Comment>() {
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable) {
                        if (e is HttpException) {
                            // For -2050 the local comment is undone: it is removed from the
                            // review's list, the count drops by one but not below zero (3 becomes
                            // 2, 0 stays 0), the review and comment rows are updated, and the id
                            // is filtered out of both KV id lists.
                            if (-2050 == e.errorCode) {
                                // delete comment
                                review.comments.remove(comment)
                                review.commentsCount = (if (review.commentsCount - 1 < 0) 0 else review.commentsCount - 1)
                                review.updateOrReplace(writableDatabase)
                                comment.delete(db)
                                val rrf = KVReviewRelatedFactor(review.id)
                                rrf.comments = rrf.comments.filterNot { it == comment.commentId }.toMutableList()
                                rrf.commentsForList = rrf.commentsForList.filterNot { it == comment.commentId }.toMutableList()
                                rrf.update()
                                val jsonObject = JSON.parseObject(e.jsonInfo)
                                val blackUser = jsonObject.getBoolean(BlockInterceptor.BLACK_USER_KEY)
                                val blackedMe = jsonObject.getBoolean(BlockInterceptor.BLACK_ME_KEY)
                                if (blackUser != null && blackedMe != null) {
                                    Watchers.of<UserBlackedWatcher>(UserBlackedWatcher::class.java).onUserBlacked(blackUser, blackedMe)
                                }
                            } else {
                                OfflineRequests.increaseErrorCount(requestId, e)
                            }
                        } else {
                            OfflineRequests.increaseErrorCount(requestId, e)
                        }
                    }

                    override fun onNext(returnComment: Comment) {
                        // Read before the helper call because updateCommentAfterCommentSuccess may
                        // give the comment its server id, and the watcher needs the id the UI
                        // knew.
                        val originCommentId = comment.commentId ?: ""
                        reviewSqliteHelper.updateCommentAfterCommentSuccess(returnComment, comment)
                        OfflineRequests.delete(requestId)
                        Watchers.of<ReviewCommentAddWatcher>(ReviewCommentAddWatcher::class.java).networkCommentAdd(originCommentId, returnComment)
                    }
                })
    }

    /**
     * Errors turn into an empty stream, so DeleteCommentOnSuccess only sees successful results and
     * otherwise just gets completion.
     */
    private fun doDeleteComment(commentId: String) {
        DeleteComment(commentId)
                .onErrorResumeNext(Observable.empty<BooleanResult>())
                .subscribe(DeleteCommentOnSuccess(commentId))
    }

    /**
     * Errors are logged and swallowed. takeUntil with a predicate passes items through up to and
     * including the first one DeleteReviewSuccessFilter accepts, then completes. Each review the
     * follow-up emits has its local row deleted.
     */
    private fun doDeleteReview(review: ReviewWithExtra): Observable<ReviewWithExtra> {
        return DeleteReview(review.reviewId).subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { e ->
                    WRLog.log(Log.ERROR, TAG, "doDeleteReview failed", e)
                    Observable.empty()
                }
                .takeUntil(DeleteReviewSuccessFilter)
                .flatMap(DeleteReviewFollowUp(review))
                .doOnNext { r -> r.delete(writableDatabase) }
    }

    private fun doEditReview(review: Review) {
        // A missing or non-numeric chapter uid selects the overload without a chapter.
        val chapterUid = review.chapterUid?.toIntOrNull()
        val obs = when (chapterUid) {
            null -> EditReview(review.reviewId, review.book.bookId, review.range)
            else -> EditReview(review.reviewId, review.book.bookId, chapterUid, review.range)
        }
        // Errors are swallowed; only a successful result resets the review's offline opt type from
        // 1 to 0, so a failed edit leaves the row as it was.
        obs.onErrorResumeNext(Observable.empty<BooleanResult>()).subscribe { result ->
            if (result?.isSuccess == true) {
                review.resetOfflineOptType(writableDatabase, 1, 0)
            }
        }
    }

    /**
     * likeRefer goes to LikeReview unchanged; likeChapterReview passes 1 for an unlike and 0 for a
     * like.
     */
    private fun doLikeChapterReview(reviewId: String, likeRefer: Int) {
        val requestId = ChapterReviewLikeRequest.generateId(reviewId)
        LikeReview(reviewId, likeRefer).subscribe(object : Subscriber<BooleanResult>() {
            override fun onCompleted() {}

            override fun onError(e: Throwable) {
                // Counting the error runs inside try so that an exception thrown while recording
                // the failure is logged rather than raised out of onError.
                try {
                    OfflineRequests.increaseErrorCount(requestId, e)
                } catch (exception: Exception) {
                    WRLog.log(android.util.Log.ERROR, TAG, "LikeReview throw exception in onError : " + exception.message)
                }

            }

            override fun onNext(result: BooleanResult?) {
                if (result?.isSuccess == true) {
                    OfflineRequests.delete(requestId)
                }
            }
        })
    }

    private fun doLikeComment(comment: Comment) {
        // The value sent is 1 when the comment's isLike is false and 0 when it is true, read at
        // call time; saveLikeComment queues the same value.
        CommentLike(comment.commentId ?: "", (if (!comment.isLike) 1 else 0))
                .subscribe(Action1<CommentLikeResult> { result ->
                    if (result?.isSuccess == true) {
                        comment.likesCount = result.likesCount
                        comment.updateAll(writableDatabase)
                        OfflineRequests.delete(ReviewCommentLikeRequest.generateId(comment.commentId!!))
                    }
                }, Action1<Throwable> { e -> WRLog.log(Log.ERROR, TAG, "CommentLike error", e) })
    }

    private fun doLikeReview(review: Review) {
        // 0 is sent when review.isLike is true and 1 when it is false.
        val doIt: Int = if (review.isLike) 0 else 1
        val requestId = ReviewLikeRequest.generateId(review.reviewId)
        LikeReview(review.reviewId, doIt)
                .subscribe(object : Subscriber<BooleanResult>() {
                    override fun onCompleted() {}

                    override fun onError(e: Throwable) {
                        try {
                            // The current user is looked up first because the -2050 branch removes
                            // that user from the local likes list.
                            val user = of(UserService::class.java).getUserByUserVid(currentVid)
                            if (e is HttpException) {
                                // For -2050 the like is undone locally: the count drops by one,
                                // floored at 0, and saveLikeReview runs with sendOffline = false.
                                if (-2050 == e.errorCode) {
                                    review.likes.remove(user)
                                    review.likesCount = Math.max(review.likesCount - 1, 0)
                                    reviewSqliteHelper.saveLikeReview(review, true, sendOffline = false)
                                    val jsonObject = JSON.parseObject(e.jsonInfo)
                                    val blackUser = jsonObject.getBoolean(BlockInterceptor.BLACK_USER_KEY)
                                    val blackedMe = jsonObject.getBoolean(BlockInterceptor.BLACK_ME_KEY)
                                    if (blackUser != null && blackedMe != null) {
                                        Watchers.of<UserBlackedWatcher>(UserBlackedWatcher::class.java).onUserBlacked(blackUser, blackedMe)
                                    }
                                } else {
                                    OfflineRequests.increaseErrorCount(requestId, e)
                                }
                            } else {
                                OfflineRequests.increaseErrorCount(requestId, e)
                            }
                        } catch (exception: Exception) {
                            WRLog.log(android.util.Log.ERROR, TAG, "LikeReview throw exception in onError : " + exception.message)
                        }

                    }

                    override fun onNext(result: BooleanResult?) {
                        val db = writableDatabase
                        if (result?.isSuccess == true) {
                            // Only a successful result writes the review row and clears the queued
                            // like request; a failed result leaves the request queued for
                            // handleOffline.
                            review.update(db)
                            OfflineRequests.delete(requestId)
                        }
                    }
                })
    }

    private fun doRepostReview(review: Review) {
        // 1 is sent when review.isReposted is true; repostReview(review) toggles that flag before
        // this runs.
        val isGoingToRepost: Int = if (review.isReposted) 1 else 0
        val requestId = ReviewRepostRequest.generateId(review.reviewId)
        Repost(review.reviewId, isGoingToRepost).subscribeOn(WRSchedulers.background()).subscribe(object : Subscriber<BooleanResult>() {
            override fun onCompleted() {}

            override fun onError(e: Throwable) {
                if (e is HttpException) {
                    // For -2050 the repost is stored as false with sendOffline = false, and the
                    // blacklist flags are forwarded when both are present.
                    if (-2050 == e.errorCode) {
                        reviewSqliteHelper.saveRepostReview(review, false, sendOffline = false)
                        val jsonObject = JSON.parseObject(e.jsonInfo)
                        val blackUser = jsonObject.getBoolean(BlockInterceptor.BLACK_USER_KEY)
                        val blackedMe = jsonObject.getBoolean(BlockInterceptor.BLACK_ME_KEY)
                        if (blackUser != null && blackedMe != null) {
                            Watchers.of<UserBlackedWatcher>(UserBlackedWatcher::class.java).onUserBlacked(blackUser, blackedMe)
                        }
                    } else {
                        OfflineRequests.increaseErrorCount(requestId, e)
                    }
                } else {
                    WRLog.log(android.util.Log.ERROR, TAG, "doRepostReview failed", e)
                    OfflineRequests.increaseErrorCount(requestId, e)
                }
            }

            override fun onNext(result: BooleanResult?) {
                val db = writableDatabase
                if (result?.isSuccess == true) {
                    review.update(db)
                    OfflineRequests.delete(requestId)
                }
            }
        })
    }

    /**
     * Null and empty both hit the early return, because null?.isEmpty() is null and null != false.
     * Otherwise blank entries are dropped, so ["1", " ", "2"] becomes ["1", "2"].
     */
    private fun filterList(inList: List<String>?): List<String> {
        if (inList?.isEmpty() != false) {
            return ArrayList<String>()
        }
        return ArrayList<String>(inList.filterNot { it.isNullOrBlank() })
    }

    /**
     * Like filterList, but null or empty input yields null. A list of only blank entries still
     * yields an empty list, since the check runs before filtering: [" "] gives [].
     */
    private fun filterListReturnNull(inList: List<String>?): List<String>? {
        if (inList?.isEmpty() != false) {
            return null
        }
        return ArrayList<String>(inList.filterNot { it.isNullOrBlank() })
    }


    /**
     * Throws when no account is logged in, because of the non-null assertion.
     */
    private val currentVid: String
        get() = AccountManager.instance.currentLoginAccount!!.vid

    /**
     * LectureReviewService gets the first chance to supply a function for this type; only when it
     * returns null is the fallback Func2 below used.
     */
    internal fun getDefaultAddReviewNetworkObs(reviewType: Int): Func2<Int, ReviewWithExtra, Observable<Review>> {
        return (of(LectureReviewService::class.java).getAddReviewNetworkFunc(reviewType, "")
                ?: Func2 { version, r ->
                    if (r?.type == 10) {
                        AddAudioReview(if (r.book != null) r.book?.bookId ?: "" else "",
                                (r.chapterUid?.toIntOrNull() ?: 0), r.range, r.abs,
                                r.type, version, r.audioId, r.auInterval, r.audioArticleId)
                    } else {
                        val isPrivate = if (r?.isPrivate == true) 1 else 0
                        val friendship = if (r?.friendship == true) 1 else 0
                        val bookId = if (r?.book != null) r.book?.bookId ?: "" else ""
                        // At-user vids always go as a list, empty when there are none, while topic
                        // ranges go as null when empty.
                        val atUserVids = filterList(r.atUserVids)
                        val topicRanges = filterListReturnNull(r.topicRanges)
                        val title = if (r?.title != null) r.title ?: "" else ""
                        val refMpInfo = r.extra?.reviewRefMpInfo
                        val chapterUid = r.chapterUid?.toIntOrNull()
                        // For other types the branches are tried in order: a numeric chapter uid,
                        // then a star above 0, then a ref Mp info, then a plain AddReview. A
                        // review with chapter uid "12" and star 5 takes the first branch, and its
                        // star is not sent.
                        if (chapterUid != null) {
                            AddReview(bookId, r.content, chapterUid, r.range,
                                    r.abs, r.type, version, atUserVids,
                                    isPrivate, friendship, r.refReviewId,
                                    r.originalReviewId, r.htmlContent ?: "",
                                    topicRanges, title)
                        } else {
                            if (r?.star ?: 0 > 0) {
                                AddReviewWithStar(bookId, r.content, r.range,
                                        r.abs, r.type, version,
                                        atUserVids, r.star, isPrivate, friendship,
                                        r.htmlContent ?: "", topicRanges, title)
                            } else {
                                if (refMpInfo != null) {
                                    of(MpService::class.java).AddMpReview(bookId, r.content, r.range, r.type,
                                            version, isPrivate, friendship, refMpInfo, r.abs)
                                } else {
                                    AddReview(bookId, r.content, r.range, r.abs, r.type, version,
                                            atUserVids, isPrivate, friendship, r.refReviewId,
                                            r.originalReviewId, r.htmlContent ?: "",
                                            topicRanges, title)
                                }
                            }
                        }
                    }
                })
    }

    /**
     * Reviews whose id starts with "Review" are treated as local, that is, not yet added on the
     * server.
     */
    private fun isLocalReview(review: Review): Boolean {
        return review.reviewId.startsWith("Review")
    }

    private fun isOfflineComment(comment: Comment): Boolean {
        return isOfflineComment(comment.commentId ?: "")
    }

    /**
     * Drafts are excluded, so only a local, non-draft review needs the add-then-act path in the
     * like, repost and comment flows.
     */
    private fun isOfflineReview(review: Review): Boolean {
        return isLocalReview(review) && !review.isDraft
    }

    /**
     * Both network loaders first resolve a non-negative sync key for the review id and then fetch
     * the next page with it.
     */
    private fun loadMoreReviewCommentsFromNetwork(review: ReviewWithExtra): Observable<ReviewWithExtra> {
        return of(ListInfoService::class.java).getSynckeyNotNegative(review.reviewId)
                .flatMap(LoadMoreReviewCommentsFromNetwork(this, review))
    }

    private fun loadMoreReviewLikesFromNetwork(review: ReviewWithExtra, isNext: Boolean): Observable<ReviewWithExtra> {
        return of(ListInfoService::class.java).getSynckeyNotNegative(review.reviewId)
                .flatMap(LoadMoreReviewLikesFromNetwork(this, review, isNext))
    }

    /**
     * Writes the comment locally and queues its request before anything is sent. The count written
     * is the caller's review.commentsCount as given.
     */
    private fun saveCommentReview(review: Review, comment: Comment) {
        val db = writableDatabase
        reviewSqliteHelper.updateReviewCommentsCount(review.commentsCount, review.id)
        comment.createTime = Date(System.currentTimeMillis())
        comment.author = of(UserService::class.java).getUserByUserVid(currentVid)
        // A null or empty comment id is replaced by a local id generated with the "Comment"
        // prefix; this must happen before the request is saved so that the queued request and the
        // KV update carry it.
        if (comment.commentId?.isEmpty() != false) {
            comment.commentId = OfflineDomain.generateLocalId("Comment")
        }
        comment.updateOrReplaceAll(db)
        OfflineRequests.save(ReviewCommentRequest(review.reviewId, comment.commentId
                ?: "", comment.content ?: "", (comment.replyUser?.userVid?.toInt() ?: 0), comment.toCommentId ?: ""))
        KVDomain.safeUse(KVReviewRelatedFactor(review.id), SaveCommentReviewUpdate(comment))
    }

    private fun saveLikeComment(comment: Comment) {
        comment.updateAll(writableDatabase)
        // Queues 1 when the comment is not liked and 0 when it is, matching what doLikeComment
        // sends.
        OfflineRequests.save(ReviewCommentLikeRequest(comment.commentId!!, if (!comment.isLike) 1 else 0))
    }

    /**
     * Runs only when attr bit 8 is set and a book is present; addReview(builder, requestId) always
     * sets bit 8. It must run before the review row is written in addReview, because it may change
     * attr.
     */
    private fun updateFriendBookReviewSort(review: Review, db: SQLiteDatabase) {
        if (review.attr and 8 != 0 && review.book != null) {
            addFriendBookReviewSort(review, db)
            val listInfo = of(ListInfoService::class.java).getListInfo(FriendsBookReviewList.generateListInfoId(review.book.bookId))
            // Each add raises the book's friend review list total by one, for example 10 to 11.
            listInfo.totalCount += 1
            listInfo.updateOrReplaceAll(db)
            // For types 1 and 4 written by an author in the book's KOL author list, bit 0x80000 is
            // set, plus 0x100000 when the range is non-empty; attr 13 becomes 0x8000D, or 0x10800D
            // with a range.
            if (review.type == 1 || review.type == 4) {
                val authorList = of(KOLReviewService::class.java).getKOLAuthor(review.book.bookId)
                if (authorList != null && authorList.contains(review.author)) {
                    review.attr = review.attr or 0x80000
                    if (review.range != null && !review.range.isEmpty()) {
                        review.attr = review.attr or 0x100000
                    }
                }
            }
        }
    }

    /**
     * A digest is sent as type 7 with empty content and secret type 0, and then goes through
     * addReview, which adds attr bits 1 and 8.
     */
    fun addDigest(addReviewBuilder: AddReviewBuilder, requestId: String): Review {
        addReviewBuilder.setContent("").setSecretType(0).setType(7)
        return addReview(addReviewBuilder, requestId)
    }

    /**
     * The setters are internal, so code outside this module can read a draft but not change it.
     */
    class Draft(content: String, isCommentWithRepost: Boolean) {
        var content: String = content
            internal set
        var isCommentWithRepost: Boolean = isCommentWithRepost
            internal set
    }

    /**
     * Drafts exist only in memory. draftMap exposes the same map read-only, so readers see later
     * adds and removals.
     */
    private val mDraftMap = HashMap<String, Draft>()

    val draftMap: Map<String, Draft>
        get() = mDraftMap

    /**
     * A second draft under the same key replaces the first.
     */
    fun addDraft(key: String, content: String, isCommentWithRepost: Boolean) {
        mDraftMap[key] = Draft(content, isCommentWithRepost)
    }

    /**
     * Chapter index and uid are set to Int.MIN_VALUE and the chapter title is cleared before the
     * normal add.
     */
    fun addMpReview(reviewBuilder: AddReviewBuilder, requestId: String): Review {
        reviewBuilder.setChapterIdx(Integer.MIN_VALUE).setChapterUid(Integer.MIN_VALUE).setChapterTitle("")
        return addReview(reviewBuilder, requestId)
    }

    /**
     * Like addMpReview, but range and abs are also cleared, so no quoted text is sent.
     */
    fun addQuoteReview(addReviewBuilder: AddReviewBuilder, requestId: String): Review {
        addReviewBuilder.setChapterUid(Int.MIN_VALUE).setChapterIdx(Int.MIN_VALUE).setChapterTitle("").setRange("").setAbs("")
        return addReview(addReviewBuilder, requestId)
    }

    /**
     * Same clearing as addQuoteReview, with the type forced to 4.
     */
    fun addRecommend(addReviewBuilder: AddReviewBuilder, requestId: String): Review {
        addReviewBuilder.setChapterUid(Int.MIN_VALUE).setChapterIdx(Int.MIN_VALUE).setChapterTitle("").setRange("").setAbs("").setType(4)
        return addReview(addReviewBuilder, requestId)
    }

    fun addReview(reviewBuilder: AddReviewBuilder, requestId: String): Review {
        // Bits 1 and 8 are ORed into the builder's attr; a builder attr of 0 becomes 9, and the
        // full overload then adds bit 4 for a non-draft, giving 13.
        reviewBuilder.setAttr(reviewBuilder.attr or 1 or 8)
        return addReview(reviewBuilder, null, requestId)
    }

    /**
     * Saves the review locally and returns it at once; the server id arrives later through
     * doAddReview. getAddReviewNetWorkFunc may be null, in which case the default network function
     * is used.
     */
    fun addReview(builder: AddReviewBuilder, getAddReviewNetWorkFunc: Func2<Int, ReviewWithExtra, Observable<Review>>?, requestId: String): Review {
        val review = builder.build()
        WRLog.log(android.util.Log.DEBUG, TAG, "addReview : " + review.content + "; " + WRLog.getStackTrace(15, false))
        val db = writableDatabase
        // A null or empty reviewId gets a local id with the "Review" prefix, which is what
        // isLocalReview and isOfflineReview test later.
        if (null == review.reviewId || review.reviewId.isEmpty()) {
            review.reviewId = OfflineDomain.generateLocalId("Review")
        }
        // A non-draft review is marked with attr bit 4 and offline opt type 2, and all its local
        // rows are written in one transaction.
        if (!review.isDraft) {
            review.attr = review.attr or 4
            review.offlineOptType = 2
            ModuleContext.TIME_LINE_REVIEW_WRITTEN = true
            db.beginTransactionNonExclusive()
            try {
                updateFriendBookReviewSort(review, db)
                addFriendTimeLineSort(review, db)
                reviewSqliteHelper.updateRefContentWhenAddReview(null, review)
                reviewSqliteHelper.updateRichEditorWhenAddReview(null, review)
                val extra = review.extra
                if (extra != null) {
                    updateReviewExtra(review.reviewId, extra.reviewLectureExtra, extra.reviewRefMpInfo, extra.senseExtra)
                }
                review.updateOrReplaceAll(db)
                val refReviewId = review.refReviewId
                if (refReviewId != null && refReviewId.isNotEmpty()) {
                    reviewSqliteHelper.updateRefCountByReviewId(refReviewId)
                }
                reviewSqliteHelper.updateChapterCommentCount(review, db, true)
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                WRLog.log(Log.ERROR, TAG, "Error on saving add review ", e)
            } finally {
                db.endTransaction()
            }
            Watchers.of<ReviewAddWatcher>(ReviewAddWatcher::class.java).localReviewAdd(review, requestId)
            doAddReview(review, getAddReviewNetWorkFunc, null, requestId)
        } else {
            // A draft is only written locally: no sort rows, no watcher event, no network call.
            review.updateOrReplaceAll(db)
        }
        return review
    }

    fun clearLocalReview(chapterUid: Int, content: String, type: Int) {
        reviewSqliteHelper.clearLocalReview(chapterUid, content, type)
    }

    fun commentReview(review: Review, comment: Comment) {
        // A comment whose content is null or only whitespace is logged and ignored.
        if ((comment.content ?: "").trim().isEmpty()) {
            WRLog.log(Log.ERROR, TAG, "评论内容为空")
            return
        }
        // The review is copied into a ReviewWithExtra because doAddReview takes that type.
        val reviewWithExtra = ReviewWithExtra()
        reviewWithExtra.cloneFrom(review)
        saveCommentReview(reviewWithExtra, comment)
        ModuleContext.TIME_LINE_MODIFIED_TIME = System.currentTimeMillis()
        // A review with only a local id must reach the server before its comment. If the map
        // already links its id to a server id, the comment is pointed at the review stored under
        // that id; otherwise the review is added first and the comment is sent from the callback.
        if (isOfflineReview(reviewWithExtra)) {
            if (null != localIdMap[reviewWithExtra.reviewId]) {
                val localId = localIdMap[reviewWithExtra.reviewId]
                val localReview = getReview(localId)
                comment.reviewId = localId
                doCommentReview(localReview, comment)
            } else {
                doAddReview(reviewWithExtra, getDefaultAddReviewNetworkObs(reviewWithExtra.type),
                        object : AddReviewCallback {
                            override fun onAddReview(reviewId: String) {
                                doCommentReview(reviewWithExtra, comment)
                            }

                            override fun onFailed(localReviewId: String) {}
                        }, "")
            }
        } else {
            // For a draft the comment stays local and nothing is sent.
            if (!review.isDraft) {
                doCommentReview(reviewWithExtra, comment)
            }
        }
    }

    /**
     * Local changes come first: the caller's comment count is written, the comment row is deleted,
     * and the KV id lists are trimmed.
     */
    fun deleteComment(comment: Comment, review: Review) {
        val db = writableDatabase
        reviewSqliteHelper.updateReviewCommentsCount(review.commentsCount, review.id)
        comment.delete(db)
        // The KV factor keeps only the id lists; the count lives on the review row (updated above).
        KVDomain.safeUse(KVReviewRelatedFactor(review.id), DeleteCommentBatch(comment))
        // Only comments with a server id get a queued delete request and a network call; a comment
        // with a "Comment" local id is removed locally only.
        if (!isOfflineComment(comment)) {
            val commentId = comment.commentId
            if (commentId != null) {
                OfflineRequests.save(ReviewDelCommentRequest(commentId))
                doDeleteComment(commentId)
            }
        }
    }

    fun deleteHotComment(reviewId: String) {
        reviewSqliteHelper.deleteHotComment(reviewId)
    }

    /**
     * For a local id the stored row is re-read, through localIdMap if needed, so that related data
     * is deleted for the stored copy; when nothing is found the passed object is used.
     */
    fun deleteLocalReview(_review: Review) {
        var review = _review
        if (isLocalReview(review)) {
            val reviewByObjectId = getReviewWithoutRelated(review.reviewId)
            if (reviewByObjectId != null) {
                review = reviewByObjectId
            }
        }
        // The related data and the review row are deleted in one transaction; an exception is
        // logged and rolls both back.
        val db = writableDatabase
        db.beginTransactionNonExclusive()
        try {
            reviewSqliteHelper.deleteReviewRelatedLocalData(review)
            review.delete(db)
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            WRLog.log(Log.ERROR, TAG, "Error on saving add review ", e)
        } finally {
            db.endTransaction()
        }
    }

    /**
     * A null review yields an empty stream. Local related data is deleted before the request is
     * made, so it is gone even when the server call fails, and errors end as an empty stream
     * rather than an error.
     */
    fun deleteReviewObservable(review: ReviewWithExtra?): Observable<Boolean> {
        return if (review == null) {
            Observable.empty<Boolean>()
        } else {
            Observable.just(review)
                    .flatMap { r ->
                        var review = r
                        if (isLocalReview(review)) {
                            val reviewByObjectId = getReviewWithoutRelated(review.reviewId)
                            if (reviewByObjectId != null) {
                                review = reviewByObjectId
                            }
                        }
                        reviewSqliteHelper.deleteReviewRelatedLocalData(review)
                        doDeleteReview(review)
                    }
                    .map(ReviewDeleteFilter)
                    .onErrorResumeNext { e ->
                        WRLog.log(Log.ERROR, TAG, "delete Review failed", e)
                        Observable.empty()
                    }
        }
    }

    fun deleteReviewRelatedFactor(sql: String) {
        reviewSqliteHelper.deleteReviewRelatedFactor(sql)
    }

    fun deleteReviews(reviewIds: List<Int>, cleanFactor: Int) {
        reviewSqliteHelper.deleteReviews(reviewIds, cleanFactor)
    }

    /**
     * With the defaults this returns every comment from offset 0, and reward comments are left out
     * unless withReward is set.
     */
    fun getCommentsByReviewId(reviewId: Int, offset: Int = 0, count: Int = Integer.MAX_VALUE, withReward: Boolean = false): List<Comment> {
        return reviewSqliteHelper.getCommentsByReviewId(reviewId, offset, count, withReward)
    }

    fun getDraft(key: String): Draft? {
        return mDraftMap[key]
    }

    fun getHotCommentsByReviewId(reviewId: String): List<Comment> {
        return reviewSqliteHelper.getHotCommentsByReviewId(reviewId)
    }

    fun getHtmlContentByRefReviewId(refReviewId: String): String? {
        return reviewSqliteHelper.getHtmlContentByRefReviewId(refReviewId)
    }

    fun getLikesByReviewId(reviewId: Int, limit: Int = Integer.MAX_VALUE, offset: Int = 0): List<User> {
        return reviewSqliteHelper.getLikesByReviewId(reviewId, limit, offset)
    }

    fun getLikesForListByFactorId(factorId: Int): List<User> {
        return reviewSqliteHelper.getLikesForListByFactorId(factorId)
    }

    fun getRefContentsByRefReviewId(reviewId: String): List<RefContent> {
        return reviewSqliteHelper.getRefContentsByRefReviewId(reviewId)
    }

    fun getRelatedBookIds(reviewId: String): String {
        return reviewSqliteHelper.getRelatedBookIds(reviewId)
    }

    fun getRelatedReviewIds(reviewId: String): String {
        return reviewSqliteHelper.getRelatedReviewIds(reviewId)
    }

    fun getRepostByReviewId(reviewId: Int): List<User> {
        return reviewSqliteHelper.getRepostByReviewId(reviewId)
    }

    /**
     * When the direct lookup fails for an id starting with "Review", the id mapped in localIdMap
     * is tried; with no mapping, a null id is passed to the helper.
     */
    fun getReview(reviewId: String?, _withRelated: Boolean = false): ReviewWithExtra? {
        val reviewById = reviewSqliteHelper.getReviewWithExtra(reviewId, _withRelated)
        if (reviewById == null && reviewId != null && reviewId.startsWith("Review")) {
            return reviewSqliteHelper.getReviewWithExtra(localIdMap[reviewId], _withRelated)
        }
        return reviewById
    }

    fun getReviewAuthor(reviewId: String): User? {
        return reviewSqliteHelper.getReviewAuthor(reviewId)
    }

    /**
     * Read through the Cache for ReviewExtra under the id generated from the review id; a miss
     * gives null.
     */
    fun getReviewExtraByReviewId(reviewId: String): ReviewExtra? {
        return Cache.of(ReviewExtra::class.java).get(ReviewExtra.generateId(reviewId)) as ReviewExtra?
    }

    fun getReviewType(reviewId: String): Int {
        return reviewSqliteHelper.getReviewType(reviewId)
    }

    fun getReviewWithoutRelated(id: Int): ReviewWithExtra? {
        return reviewSqliteHelper.getReviewWithExtraWithoutRelated(id)
    }

    /**
     * Same fallback through localIdMap as getReview, without loading related data.
     */
    fun getReviewWithoutRelated(reviewId: String?): ReviewWithExtra? {
        var review: ReviewWithExtra? = reviewSqliteHelper.getReviewWithExtraWithoutRelated(reviewId)
        if (review == null && reviewId != null && reviewId.startsWith("Review")) {
            review = reviewSqliteHelper.getReviewWithExtraWithoutRelated(localIdMap[reviewId])
        }
        return review
    }

    /**
     * Same localIdMap fallback as getReview.
     */
    fun getSimpleReview(reviewId: String, commentCount: Int, likeCount: Int, isNext: Boolean, _withDraft: Boolean = true): ReviewWithExtra? {
        var ret = reviewSqliteHelper.getSimpleReviewWithExtra(reviewId, commentCount, likeCount, isNext, _withDraft)
        if (ret == null && reviewId.startsWith("Review")) {
            ret = reviewSqliteHelper.getSimpleReviewWithExtra(localIdMap[reviewId], commentCount, likeCount, isNext, _withDraft)
        }
        return ret
    }

    fun getStoryReview(reviewId: String): ReviewWithExtra? {
        return reviewSqliteHelper.getStoryReview(reviewId)
    }

    fun getUserLastRateByBookId(bookId: String): Int {
        return reviewSqliteHelper.getUserLastRateByBookId(bookId)
    }

    /**
     * Replays one queued request by type. Like, chapter like, repost and comment requests are
     * deleted, without being sent, once errorCount reaches 3; delete-comment and comment-like
     * requests have no such limit. A queued request whose review or comment row is missing is left
     * as is.
     */
    override fun handleOffline(data: BaseRequestArgs, errorCount: Int) {
        if (data is ReviewLikeRequest) {
            if (errorCount >= 3) {
                OfflineRequests.delete(data.id)
                return
            }
            val review = getReview(data.reviewId)
            if (review != null) {
                // A review with only a local id is added to the server first, and the queued
                // action is sent from the add callback.
                if (isOfflineReview(review)) {
                    doAddReview(review, getDefaultAddReviewNetworkObs(review.type),
                            object : AddReviewCallback {
                                override fun onAddReview(reviewId: String) {
                                    doLikeReview(review)
                                }

                                override fun onFailed(localReviewId: String) {}
                            }, "")
                } else {
                    if (!review.isDraft) {
                        doLikeReview(review)
                    }
                }
            }
        } else if (data is ChapterReviewLikeRequest) {
            if (errorCount >= 3) {
                OfflineRequests.delete(data.id)
                return
            }
            doLikeChapterReview(data.reviewId, data.isUnlike)
        } else if (data is ReviewRepostRequest) {
            if (errorCount >= 3) {
                OfflineRequests.delete(data.id)
                return
            }
            val review = getReview(data.reviewId)
            if (review != null) {
                if (isOfflineReview(review)) {
                    doAddReview(review, getDefaultAddReviewNetworkObs(review.type),
                            object : AddReviewCallback {
                                override fun onAddReview(reviewId: String) {
                                    doRepostReview(review)
                                }

                                override fun onFailed(localReviewId: String) {}
                            }, "")
                } else {
                    if (!review.isDraft) {
                        doRepostReview(review)
                    }
                }
            }
        } else if (data is ReviewCommentRequest) {
            if (errorCount >= 3) {
                OfflineRequests.delete(data.id)
                return
            }
            val review = getReview(data.reviewId)
            val comment = reviewSqliteHelper.getComment(data.commentId)
            if (review != null && comment != null) {
                if (isOfflineReview(review)) {
                    doAddReview(review, getDefaultAddReviewNetworkObs(review.type),
                            object : AddReviewCallback {
                                override fun onAddReview(reviewId: String) {
                                    // The comment is pointed at the server review id passed to the
                                    // callback before it is sent.
                                    comment.reviewId = reviewId
                                    doCommentReview(review, comment)
                                }

                                override fun onFailed(localReviewId: String) {}
                            }, "")
                } else {
                    if (!review.isDraft) {
                        // 常规REVIEW操作
                        doCommentReview(review, comment)
                    }
                }
            }
        } else if (data is ReviewDelCommentRequest) {
            // Sent without checking the error count; a failure is swallowed inside
            // doDeleteComment.
            doDeleteComment(data.commentId)
        } else if (data is ReviewCommentLikeRequest) {
            val comment = reviewSqliteHelper.getComment(data.commentId)
            comment?.let { doLikeComment(it) }
        }
    }

    fun hasReview(reviewId: String): Boolean {
        return reviewSqliteHelper.hasReview(reviewId)
    }

    /**
     * Ids starting with "Comment" are treated as local; saveCommentReview gives new comments local
     * ids with that prefix.
     */
    fun isOfflineComment(commentId: String): Boolean {
        return commentId.startsWith("Comment")
    }

    /**
     * A review without reviewId is ignored. Otherwise a fresh ChapterFakeReview holding only the
     * id and the new like flag is written, the KV like list is updated for the current user, and
     * the request is queued and sent with 1 for an unlike and 0 for a like.
     */
    fun likeChapterReview(review: ChapterFakeReview, isUnlike: Boolean) {
        review.reviewId?.let {
            val chapterFakeReview = ChapterFakeReview()
            chapterFakeReview.reviewId = it
            chapterFakeReview.isLike = !isUnlike
            chapterFakeReview.update(writableDatabase)
            val userVid = AccountManager.instance.currentLoginAccountVid
            KVDomain.safeUse(KVReviewRelatedFactor(review.id), LikeChapterReviewUpdate(isUnlike, userVid))
            OfflineRequests.save(ChapterReviewLikeRequest(it, if (isUnlike) 1 else 0))
            doLikeChapterReview(it, if (isUnlike) 1 else 0)
        }
    }

    /**
     * Comments that are null, have no id, or still carry a local "Comment" id cannot be liked;
     * nothing is saved or sent for them.
     */
    fun likeComment(comment: Comment?) {
        if (comment == null || comment.commentId == null) return
        if (isOfflineComment(comment)) {
            return
        }
        saveLikeComment(comment)
        doLikeComment(comment)
    }

    /**
     * The like is saved locally on a copy first. A review with only a local id is added before the
     * like is sent, and a draft's like stays local.
     */
    fun likeReview(review: Review, isLike: Boolean) {
        val reviewWithExtra = ReviewWithExtra()
        reviewWithExtra.cloneFrom(review)
        reviewSqliteHelper.saveLikeReview(reviewWithExtra, isLike)
        ModuleContext.TIME_LINE_MODIFIED_TIME = System.currentTimeMillis()
        if (isOfflineReview(reviewWithExtra)) {
            doAddReview(reviewWithExtra, getDefaultAddReviewNetworkObs(reviewWithExtra.type),
                    object : AddReviewCallback {
                        override fun onAddReview(reviewId: String) {
                            doLikeReview(review)
                        }

                        override fun onFailed(localReviewId: String) {}
                    }, "")
        } else {
            if (!review.isDraft) {
                doLikeReview(reviewWithExtra)
            }
        }
    }

    /**
     * Goes straight to the server with 1 for liked and 0 otherwise; nothing is saved locally or
     * queued.
     */
    fun likeReviewOnline(reviewId: String, likeState: Boolean): Observable<BooleanResult> {
        return LikeReview(reviewId, if (likeState) 1 else 0)
    }

    /**
     * When the loaded count equals commentsCount, the same object is returned. Otherwise up to 100
     * more comments, rewards included, are read from the database at offset comments.size into a
     * copy; with 20 of 150 loaded, rows 20 to 119 are read. When the database has none, the
     * network is used if allowed, else the unchanged copy is emitted.
     */
    fun loadMoreReviewComments(review: ReviewWithExtra, useNetWork: Boolean = true): Observable<ReviewWithExtra> {
        return Observable.just(review).flatMap { r ->
            if (r.comments.size == r.commentsCount) {
                Observable.just(r)
            } else {
                val realNewReview = ReviewWithExtra()
                realNewReview.cloneFrom(r)
                val comments = getCommentsByReviewId(r.id, r.comments.size, 100, true)
                if (comments.size > 0) {
                    realNewReview.comments.addAll(comments)
                    Observable.just(realNewReview)
                } else {
                    if (useNetWork) {
                        loadMoreReviewCommentsFromNetwork(r)
                    } else {
                        Observable.just(realNewReview)
                    }
                }
            }
        }
    }


    /**
     * Likes are paged by 20 at offset likes.size, and only a full page of 20 counts as a local
     * hit. With 40 of 45 loaded, 5 rows come back: with useNetWorkFirst they are appended to the
     * passed review itself before the network load, else to a copy that is emitted.
     */
    fun loadMoreReviewLikes(review: ReviewWithExtra, isNext: Boolean, useNetWorkFirst: Boolean = false): Observable<ReviewWithExtra> {
        return Observable.just(review).flatMap { r ->
            if (r.likes.size == r.likesCount) {
                Observable.just(r)
            } else {
                val realNewReview = ReviewWithExtra()
                realNewReview.cloneFrom(r)
                val likes = getLikesByReviewId(r.id, 20, r.likes.size)
                if (likes.size == 20) {
                    realNewReview.likes.addAll(likes)
                    Observable.just(realNewReview)
                } else {
                    if (useNetWorkFirst) {
                        r.likes.addAll(likes)
                        loadMoreReviewLikesFromNetwork(r, isNext)
                    } else {
                        realNewReview.likes.addAll(likes)
                        Observable.just(realNewReview)
                    }
                }
            }
        }
    }

    /**
     * Requests 3 related reviews and keeps at most 3, saving each as a timeline review and storing
     * their list in a new ReviewExtra for this id. The stream emits true, or false after any
     * error, and is shared under a key holding the review id.
     */
    fun loadRelatedReviews(reviewId: String): Observable<Boolean> {
        return relatedReviews(reviewId, 3).map { r ->
            val reviews = r.reviews
            if (reviews != null && reviews.size > 0) {
                val reviewList = ArrayList<Review>()
                for (item in reviews.take(Math.min(reviews.size, 3))) {
                    reviewList.add(saveReview(item, true))
                }
                val reviewExtra = ReviewExtra()
                reviewExtra.reviewId = reviewId
                reviewExtra.relatedReview = reviewList
                reviewExtra.updateOrReplace(writableDatabase)
            }
            true
        }.onErrorResumeNext { Observable.just(false) }
                .compose(TransformerShareTo<Boolean>("loadRelatedReviews:$reviewId"))
    }

    /**
     * Both loaders sync the review first and then read it back from the local store, so the value
     * may be null when nothing was saved.
     */
    fun loadReviewByReviewId(reviewId: String): Observable<ReviewWithExtra?> {
        return syncReviewByReviewId(reviewId).map { getReview(reviewId, false) }
    }

    fun loadReviewWithExtraDataWithoutRelated(reviewId: String): Observable<ReviewWithExtra?> {
        return syncReviewByReviewId(reviewId).map { getReviewWithoutRelated(reviewId) }
    }

    fun markMPReviewAsSoldOut(reviewId: String) {
        reviewSqliteHelper.markMPReviewAsSoldOut(reviewId)
    }

    fun removeDraft(key: String) {
        mDraftMap.remove(key)
    }

    /**
     * Saves the repost state on a copy, then sends it; a review with only a local id is added
     * first, and a draft's repost stays local.
     */
    fun repostReview(review: Review, isGoingToRepost: Boolean) {
        val reviewWithExtra = ReviewWithExtra()
        reviewWithExtra.cloneFrom(review)
        reviewSqliteHelper.saveRepostReview(reviewWithExtra, isGoingToRepost)
        ModuleContext.TIME_LINE_MODIFIED_TIME = System.currentTimeMillis()
        if (isOfflineReview(reviewWithExtra)) {
            doAddReview(reviewWithExtra, getDefaultAddReviewNetworkObs(reviewWithExtra.type),
                    object : AddReviewCallback {
                        override fun onAddReview(reviewId: String) {
                            doRepostReview(reviewWithExtra)
                        }

                        override fun onFailed(localReviewId: String) {}
                    }, "")
        } else {
            if (!review.isDraft) {
                doRepostReview(reviewWithExtra)
            }
        }
    }

    /**
     * Toggles the current user's repost. The count rises only when the user is added and falls
     * only when the user was in the list; the review's fields are set before the two-argument
     * overload saves and sends. Throws when the current user is not found.
     */
    fun repostReview(review: Review) {
        val user = of(UserService::class.java).getUserByUserVid(currentVid)!!
        val isGoingToRepost = !review.isReposted
        val repostBy = review.repostBy ?: ArrayList<User>()
        if (isGoingToRepost) {
            if (repostBy.add(user)) {
                review.repostCount = review.repostCount + 1
            }
        } else if (repostBy.remove(user)) {
            review.repostCount = review.repostCount - 1
        }
        review.repostBy = repostBy
        review.isReposted = isGoingToRepost
        repostReview(review, isGoingToRepost)
    }

    internal fun resendOfflineReviewOpt() {}

    fun resendOfflineReview() {
        // Edits (opt type 1) are resent through doEditReview.
        doResend("modifyReview", reviewSqliteHelper.getOfflineReviewsWithoutDraft(1), { this.doEditReview(it) })
        // Deletes (opt type 3) of reviews with only a local id are just removed locally; others go
        // through doDeleteReview.
        doResend("deleteReview", reviewSqliteHelper.getOfflineReviewsWithoutDraft(3), { review ->
            if (isLocalReview(review)) {
                review.delete(writableDatabase)
            } else {
                doDeleteReview(review).subscribe()
            }
        })
        // Pending adds (opt type 2) reset the progress counters before ResendOfflineReviewAction
        // handles the batch; with none pending, resendOfflineReviewOpt runs instead.
        val reviewsWithoutDraft = reviewSqliteHelper.getOfflineReviewsWithoutDraft(2)
        if (reviewsWithoutDraft != null && reviewsWithoutDraft.size > 0) {
            currentAddReviewCount = 0
            totalAddReviewCount = reviewsWithoutDraft.size
            doResend("offlineAddReviews", reviewsWithoutDraft, ResendOfflineReviewAction(this@SingleReviewService))
        } else {
            resendOfflineReviewOpt()
        }
    }

    /**
     * Uses the item's review or else the stored one, and throws a RuntimeException when neither
     * exists. A book version other than 0 asks BookService to check for a book version update.
     */
    fun saveReview(reviewItem: ReviewItem, isTimeLine: Boolean = false): Review {
        val db = writableDatabase
        var review: Review? = reviewItem.review
        if (review == null) {
            review = getReviewWithoutRelated(reviewItem.reviewId)
            if (review == null) {
                throw RuntimeException("review is null: " + reviewItem.reviewId)
            }
        }
        saveSingleReview(reviewItem, review, db, isTimeLine)
        if (review.book != null && review.book.version != 0) {
            of(BookService::class.java).tryToTriggerBookVersionUpdate(review.book.bookId, review.book.version.toString())
        }
        return review
    }

    /**
     * Writes the review on the background scheduler and hands any error to
     * SaveReviewAsyncErrorHandler; the caller gets no result.
     */
    fun saveReviewAsync(review: Review) {
        Observable.fromCallable { review.updateOrReplaceAll(writableDatabase) }
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext(SaveReviewAsyncErrorHandler(null))
                .subscribe()
    }

    fun sendOuterBookReview(builder: AddReviewBuilder): Observable<Review> {
        // 0xd is 13, that is bits 1, 4 and 8 together, the same bits addReview ends up with for a
        // non-draft.
        builder.setAttr(builder.attr or 0xd)
        val review = builder.build()
        // Unlike addReview, nothing is stored locally before the server replies, and version 0 is
        // always sent.
        return getDefaultAddReviewNetworkObs(review.type).call(0, review)
                .subscribeOn(WRSchedulers.background())
                .doOnNext { returnReview ->
                    review.reviewId = returnReview.reviewId
                    // The server's book replaces the local one only for an outer book without a
                    // review.
                    if (BookHelper.isOuterBookWithOutReview(review.book)) {
                        review.book = returnReview.book
                    }
                    review.createTime = returnReview.createTime
                    review.author = of(UserService::class.java).getUserByUserVid(AccountManager.instance.currentLoginAccountVid)
                    ModuleContext.TIME_LINE_REVIEW_WRITTEN = true
                    val db = writableDatabase
                    db.beginTransactionNonExclusive()
                    // Writes the review, its timeline sort row, the book list count and ref and
                    // rich editor data in one transaction; an exception is logged and rolls them
                    // all back, but the watcher is still told.
                    try {
                        review.updateOrReplaceAll(db)

                        // time line review list
                        val sort = FriendTimeLineSort()
                        sort.reviewId = review.reviewId
                        sort.sortingFactor = review.createTime.time
                        sort.updateOrReplace(db)

                        // book review list
                        val info = of(ListInfoService::class.java).getListInfo(FriendsBookReviewList.generateListInfoId(review.book.bookId))
                        info.totalCount += 1
                        info.updateOrReplaceAll(db)

                        // ref content
                        reviewSqliteHelper.updateRefContentWhenAddReview(review.reviewId, review)

                        reviewSqliteHelper.updateRichEditorWhenAddReview(review.reviewId, review)
                        db.setTransactionSuccessful()
                    } catch (e: Exception) {
                        WRLog.log(Log.ERROR, TAG, "Error on saving outer book review ", e)
                    } finally {
                        db.endTransaction()
                    }
                    Watchers.of<ReviewAddWatcher>(ReviewAddWatcher::class.java).networkReviewAdd(review.reviewId, review, "")
                }.doOnError(SendOuterBookReviewFailure(review))
    }

    fun setReviewListAttr(reviewIds: List<String>, attr: Int) {
        reviewSqliteHelper.setReviewListAttr(reviewIds, attr)
    }

    /**
     * Fetches the review, saves it as a timeline review, and copies the book's wonderful review
     * total into the list info when the server count is above 0 and differs. Concurrent calls for
     * one review id share one stream.
     */
    @Deprecated("")
    fun syncReviewByReviewId(reviewId: String): Observable<Boolean> {
        return GetReview(reviewId, 1).map { item ->
            val db = writableDatabase
            val review = saveReview(item, true)
            if (item.bookReviewCount > 0 && review.book != null) {
                val info = of(ListInfoService::class.java)
                        .getListInfo(WonderfulBookReviewList
                                .generateListInfoId(review.book.bookId))
                if (item.bookReviewCount != info.totalCount) {
                    info.totalCount = item.bookReviewCount
                    info.updateOrReplaceAll(db)
                }
                WRLog.log(android.util.Log.INFO, TAG, "book wonderful review total count:" + item.bookReviewCount)
            }
            true
        }.compose(TransformerShareTo<Boolean>("${TAG}syncReviewByReviewId", reviewId))
    }

    fun syncReviewByReviewId(reviewId: String, withRelated: Boolean): Observable<Boolean> {
        return of(ListInfoService::class.java).getSynckeyNotNegative(reviewId)
                .flatMap(SyncReviewByReviewIdFunc(this, reviewId, withRelated))
    }

    /**
     * A null or empty review id does nothing. A missing lecture rule becomes an empty
     * ReviewLectureExtra, which either starts a new record or is merged into the stored rule. Ref
     * Mp info and sense extra are overwritten only when given, and the share count only when it is
     * not UNDEFIND.
     */
    fun updateReviewExtra(reviewId: String?, rule: ReviewLectureExtra?, refMpInfo: RefMpInfo?, senseExtra: SenseExtra?, rnInfo: RnInfo? = null, chapterShareCount: Int = ReviewItem.UNDEFIND) {
        if (reviewId == null || reviewId.isEmpty()) {
            return
        }
        val newRule = rule ?: ReviewLectureExtra()
        var reviewExtra = getReviewExtraByReviewId(reviewId)
        if (reviewExtra == null) {
            reviewExtra = ReviewExtra()
            reviewExtra.reviewId = reviewId
            reviewExtra.reviewLectureExtra = newRule
        } else {
            val oldRule = reviewExtra.reviewLectureExtra
            if (oldRule == null) {
                reviewExtra.reviewLectureExtra = newRule
            } else {
                oldRule.merge(newRule)
                reviewExtra.reviewLectureExtra = oldRule
            }
        }
        if (refMpInfo != null) {
            reviewExtra.refMpReviewId = refMpInfo.reviewId
            reviewExtra.reviewRefMpInfo = refMpInfo
        }
        if (senseExtra != null) {
            reviewExtra.senseExtra = senseExtra
        }
        if (chapterShareCount != ReviewItem.UNDEFIND) {
            reviewExtra.chapterShareCount = chapterShareCount
        }
        reviewExtra.updateOrReplace(writableDatabase)
    }

    companion object {

        /**
         * Type 27 is valid and 28 and above are invalid.
         */
        fun isTypeInvalid(reviewType: Int): Boolean {
            return reviewType >= 28
        }
    }
}
