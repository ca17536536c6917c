/*
 * Stores review actions (adding, editing, deleting, commenting, liking, reposting) in the local
 * SQLite tables and key-value records, then sends the matching network request, so most actions
 * still work without a connection. Pending work is recorded either as an OfflineRequests entry or
 * as an offline operation type on the review row, and handleOffline and resendOfflineReview replay
 * it later. A review created locally gets an id made with the "Review" tag. Any action on it first
 * runs doAddReview, whose success rewrites the row and maps the local id to the server id in
 * localIdMap. Reads mostly delegate to SingleReviewSqliteHelper and fall back through localIdMap
 * when a local id no longer matches a row.
 */
package com.tencent.calvaza.singlereviewservice.model

import android.util.Log
import com.alibaba.fastjson.JSON
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.isOuterBookWithOutReview
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.commonaction.SingleReviewItemSaveAction
import com.tencent.calvaza.commonwatcher.ReviewAddWatcher
import com.tencent.calvaza.commonwatcher.UserBlackedWatcher
import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.kvDomain.generate.KVReviewRelatedFactor
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.customize.PencilNote
import com.tencent.calvaza.model.customizeDomain.RefMpInfo
import com.tencent.calvaza.model.customize.ReviewLectureExtra
import com.tencent.calvaza.model.customizeDomain.SenseExtra
import com.tencent.calvaza.model.domain.ChapterFakeReview
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.FriendBookReviewListSort
import com.tencent.calvaza.model.domain.FriendTimeLineSort
import com.tencent.calvaza.model.domain.ListInfo
import com.tencent.calvaza.model.domain.OfflineDomain
import com.tencent.calvaza.model.domain.RefContent
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.ReviewExtra
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.network.interceptor.BlockInterceptor
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.offlineresend.OfflineRequests
import com.tencent.calvaza.offlineresend.action.ResendOfflineAction
import com.tencent.calvaza.offlineresend.domain.BaseRequestArgs
import com.tencent.calvaza.offlineresend.domain.ChapterReviewLikeRequest
import com.tencent.calvaza.offlineresend.domain.ReviewCommentLikeRequest
import com.tencent.calvaza.offlineresend.domain.ReviewCommentRequest
import com.tencent.calvaza.offlineresend.domain.ReviewDelCommentRequest
import com.tencent.calvaza.offlineresend.domain.ReviewLikeRequest
import com.tencent.calvaza.offlineresend.domain.ReviewRepostRequest
import com.tencent.calvaza.offlineresend.watcher.HandleOfflineWatcher
import com.tencent.calvaza.review.domain.Draft
import com.tencent.calvaza.review.model.AddReviewBuilderInterface
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.SingleReviewServiceInterface
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.singlereviewservice.SingleReviewServiceModule
import com.tencent.calvaza.singlereviewservice.comment.CommentChangeWatcher
import com.tencent.calvaza.singlereviewservice.comment.ReviewCommentDomainService
import com.tencent.calvaza.util.WRLog
import moai.core.watcher.Watchers
import moai.rx.TransformDelayShareTo
import moai.rx.TransformerShareTo
import moai.storage.Cache
import retrofit2.HttpException
import rx.Observable
import rx.Subscriber
import rx.functions.Func2
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

/**
 * The same instance both records pending requests (through the review service interface) and
 * replays them (as ResendOfflineAction and HandleOfflineWatcher), so the replay paths can call the
 * private do* senders directly.
 */
abstract class SingleReviewService : CalvaZaKotlinService(), SingleReviewServiceInterface,
        ResendOfflineAction, HandleOfflineWatcher, GetCurrentUserAction, BaseSingleReviewService {

    /**
     * Built over the inherited sqliteHelper; many getters and row updates below simply forward to
     * it.
     */
    val reviewSqliteHelper: SingleReviewSqliteHelper
    /**
     * Maps a local "Review…" id to the server id, filled in doAddReview's onNext. It lives only in
     * memory, so it is empty again for a new instance, and lookups then depend on the rewritten
     * database rows alone.
     */
    private val localIdMap: HashMap<String, String>
    /**
     * In-memory drafts keyed by whatever key the caller chooses; getDraftMap hands out this live
     * map, not a copy.
     */
    private val mDraftMap: HashMap<String, Draft>

    /**
     * Progress counters for resendOfflineReview: reset there before a batch of offline adds,
     * incremented on each successful add, and compared with totalAddReviewCount to decide when
     * resendOfflineReviewOpt runs.
     */
    var currentAddReviewCount: Int = 0
    var totalAddReviewCount: Int = 0

    init {
        // Binds this instance to Watchers with the background scheduler, so watcher callbacks such
        // as handleOffline are delivered off the caller's thread.
        Watchers.bind(this, WRSchedulers.background())
        reviewSqliteHelper = SingleReviewSqliteHelper(sqliteHelper)
        localIdMap = HashMap()
        mDraftMap = HashMap()
    }

    /**
     * Writes the friend book-review sort row; its factor comes from the replaceable
     * calculateSortFactor hook, which by default is the create time in milliseconds.
     */
    private fun addFriendBookReviewSort(review: Review, db: SQLiteDatabase?) {
        val sort = FriendBookReviewListSort()
        sort.reviewId = review.reviewId
        sort.sortingFactor = calculateSortFactor(review)
        sort.updateOrReplace(db)
    }

    /**
     * The timeline sort always uses the raw create time in milliseconds, unlike the book-review
     * sort, which goes through the hook.
     */
    private fun addFriendTimeLineSort(review: Review, db: SQLiteDatabase?) {
        val sort = FriendTimeLineSort()
        sort.reviewId = review.reviewId
        sort.sortingFactor = review.createTime.time
        sort.updateOrReplace(db)
    }

    /**
     * Sends a review that is already stored locally. The request is built by func, or by the
     * default add request when func is null, after the pencil-note hook has run. Success rewrites
     * the local row with the server data and records the id mapping. Failure tells the callback
     * and the ReviewAddWatcher listeners. Both outcomes report the ids captured before the
     * request.
     */
    private fun doAddReview(review: ReviewWithExtra, func: Func2<Int, ReviewWithExtra, Observable<Review>>?, callback: AddReviewCallback?, requestId: String) {
        // The local row id and the local review id are read before the request because
        // updateReviewAfterAddSuccess needs them to find and replace the local row once
        // review.reviewId may have changed.
        val originId = review.id
        val originReviewId = review.reviewId
        var bookVersion = 0
        // The version stays 0 when the review has no book or book id; otherwise it is the book
        // service's current version for that book.
        if (review.book != null && review.book.bookId != null) {
            bookVersion = ServiceHolder.bookService().getBookCurrentVersion(review.book)
        }
        val finalObs = func ?: getDefaultAddReviewNetworkObs(review.type)
        // The pencil-note hook runs first, so the network call receives whatever review it emits;
        // the default hook passes the review through unchanged.
        generatePencilNoteBeforeObs(review).flatMap {
            finalObs.call(bookVersion, review)
        }.compose(TransformDelayShareTo("addreview", originReviewId))
                .subscribeOn(WRSchedulers.background())
                .subscribe(object : Subscriber<Review>() {
                    override fun onError(e: Throwable) {
                        // Error code -2050 is handled as a block response. The local review is
                        // removed, and the black-user flags from the JSON body are forwarded only
                        // when both are present. Any other error is only logged.
                        if (e is HttpException && e.errorCode == -2050) {
                            deleteLocalReview(review)
                            val obj = JSON.parseObject(e.jsonInfo)
                            val black = obj.getBoolean(BlockInterceptor.BLACK_USER_KEY)
                            val blackMe = obj.getBoolean(BlockInterceptor.BLACK_ME_KEY)
                            if (black != null && blackMe != null) {
                                Watchers.of(UserBlackedWatcher::class.java).onUserBlacked(black, blackMe)
                            }
                        } else {
                            WRLog.log(Log.ERROR, TAG, "Error on doAddReview ", e)
                        }
                        // The callback and the failure watcher are notified for every error,
                        // including the -2050 case in which the local review was deleted.
                        if (callback != null) {
                            val reviewId = review.reviewId
                            callback.onFailed(reviewId)
                        }
                        Watchers.of(ReviewAddWatcher::class.java).networkReviewAddFailed(review.reviewId, requestId)
                    }

                    override fun onNext(returnReview: Review) {
                        // The local row is rewritten before localIdMap is filled and before
                        // listeners hear about it, so anything reacting to networkReviewAdd finds
                        // the updated row.
                        reviewSqliteHelper.updateReviewAfterAddSuccess(returnReview, review, originId, originReviewId)
                        // The key is the id captured before sending, and the value is
                        // review.reviewId read after the helper ran. getReview, getSimpleReview
                        // and commentReview use this pair to reach the server review through the
                        // old local id.
                        localIdMap[originReviewId] = review.reviewId
                        if (null != callback) {
                            WRLog.log(Log.INFO, TAG, "review added:" + review.reviewId)
                            callback.onAddReview(review.reviewId)
                        }
                        Watchers.of(ReviewAddWatcher::class.java).networkReviewAdd(originReviewId, review, requestId)
                    }

                    override fun onCompleted() {}
                })
    }

    /**
     * Sends a comment on a review that is known to the server. Returns at once when the review is
     * null or when comment.reviewId is null; that reviewId value is what the Comment requests
     * receive as their first argument.
     */
    fun doCommentReview(review: Review?, comment: Comment) {
        review ?: return
        val commentId = comment.reviewId ?: return
        val db = writableDatabase

        val replyUid = comment.replyUser?.userVid ?: ""
        val replyCid = comment.toCommentId ?: ""

        // onNext passes this id to OfflineRequests.delete. It is built from the review id, the
        // content, the reply uid as an integer (0 when missing or not numeric) and the reply
        // comment id.
        val requestId = ReviewCommentRequest.generateId(review.reviewId, comment.content ?: "", replyUid.toIntOrNull() ?: 0, replyCid)

        val obs: Observable<*>
        // A reply is sent only when both the reply user vid and the replied comment id are
        // non-blank. For example, uid "123" with cid "c1" gives a reply, while uid "123" with an
        // empty cid falls through to a reward comment or a plain comment.
        if (!replyUid.isBlank() && !replyCid.isBlank()) {
            obs = Comment(commentId, comment.content ?: "", replyUid.toInt(), replyCid)
        } else if (comment.isReward) {
            obs = RewardComment(commentId, comment.content ?: "", 1)
        } else {
            obs = Comment(commentId, comment.content ?: "")
        }
        obs.compose(TransformDelayShareTo<Any>("doCommentReview", comment.commentId))
                .subscribe(object : Subscriber<Any?>(){
                    override fun onError(e: Throwable?) {

                    }

                    override fun onNext(t: Any?) {
                        // The pending request is removed before the result is checked, so a
                        // BooleanResult reporting failure still removes it and is not retried.
                        OfflineRequests.delete(requestId)
                        // A failed BooleanResult stops here, and nothing is written locally.
                        if (t is BooleanResult) {
                            val result = t
                            val isSuccess = result.isSuccess
                            if (!isSuccess) {
                                return
                            }
                        }
                        // When the server returns the comment itself, it is put at the head of
                        // review.comments and tagged with the review id; the list is created first
                        // if it is null.
                        if (t is Comment) {
                            val remoteComment = t
                            if (review.comments == null) {
                                review.comments = ArrayList<Comment>()
                            }
                            review.comments.add(0, remoteComment)
                            remoteComment.reviewId = review.reviewId
                        }
                        comment.reviewId = review.reviewId
                        comment.updateOrReplaceAll(db)

                        // The key-value record of comment ids for this review drops
                        // comment.commentId; a null list is left as it is.
                        KVDomain.safeUse(KVReviewRelatedFactor(review.id)) { batch ->
                            if (comments != null) {
                                comments = comments.filter { it != comment.commentId }.toMutableList()
                            }
                            update(batch)
                        }
                    }

                    override fun onCompleted() {

                    }
                })
    }

    /**
     * Errors are swallowed into an empty stream. The pending delete request is removed only on a
     * successful result and otherwise stays for the next replay.
     */
    private fun doDeleteComment(commentId: String) {
        DeleteComment(commentId)
                .onErrorResumeNext(Observable.empty())
                .subscribe({ result ->
                    if (result != null && result.isSuccess) {
                        OfflineRequests.delete(ReviewDelCommentRequest.generateId(commentId))
                    }
                })
    }

    /**
     * Deletes a review on the server and, once a result arrives, deletes the row from the local
     * database. Errors are logged and end the stream without an item, so nothing local is deleted
     * in that case.
     */
    private fun doDeleteReview(review: ReviewWithExtra): Observable<ReviewWithExtra> {
        val reviewId = review.reviewId
        return DeleteReview(reviewId).subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { t: Throwable ->
                    WRLog.log(Log.ERROR, TAG, "doDeleteReview failed", t)
                    Observable.empty()
                }
                .takeUntil { it.isSuccess }
                .flatMap { Observable.just(review) }
                .doOnNext {
                    it.delete(writableDatabase)
                }
    }

    /**
     * Sends a range edit, with the chapter uid only when it parses as an integer. On success
     * resetOfflineOptType is called with 1 and 0; rows with type 1 are the ones
     * resendOfflineReview treats as pending edits.
     */
    private fun doEditReview(review: Review) {
        val chapterUid = review.chapterUid?.toIntOrNull()
        val observable = if (chapterUid == null) {
            EditReview(review.reviewId, review.book.bookId, review.range)
        } else {
            EditReview(review.reviewId, review.book.bookId, chapterUid, review.range)
        }
        observable
                .onErrorResumeNext(Observable.empty())
                .subscribe {
                    if (it.isSuccess) {
                        review.resetOfflineOptType(writableDatabase, 1, 0)
                    }
                }
    }

    /**
     * Sends a chapter-review like (isUnlike 1 means unlike) and settles the matching
     * ChapterReviewLikeRequest: it is removed on success and its error count is raised on failure.
     */
    private fun doLikeChapterReview(reviewId: String, isUnlike: Int) {
        val requestId = ChapterReviewLikeRequest.generateId(reviewId)
        LikeReview(reviewId, isUnlike).subscribe(object : Subscriber<BooleanResult>() {
            override fun onError(t: Throwable) {
                try {
                    if (t is HttpException) {
                        val error = t
                        // The -2050 branch returns before increaseErrorCount. If parsing the body
                        // throws instead, the catch logs it and control falls through to
                        // increaseErrorCount.
                        if (error.errorCode == -2050) {
                            val obj = JSON.parseObject(error.jsonInfo)
                            val black = obj.getBoolean(BlockInterceptor.BLACK_USER_KEY)
                            val blackMe = obj.getBoolean(BlockInterceptor.BLACK_ME_KEY)
                            if (black != null && blackMe != null) {
                                Watchers.of(UserBlackedWatcher::class.java).onUserBlacked(black, blackMe)
                            }
                            return //如果被屏蔽 不再重发
                        }
                    }
                } catch (e: Exception) {
                    WRLog.log(Log.ERROR, TAG, "LikeReview throw exception in onError : " + e.message)
                }

                OfflineRequests.increaseErrorCount(requestId, t)
            }
            override fun onNext(result: BooleanResult?) {
                if (result != null && result.isSuccess) {
                    OfflineRequests.delete(requestId)
                }
            }

            override fun onCompleted() {

            }
        })
    }

    private fun doLikeComment(comment: Comment) {
        // The flag sent is the reverse of the stored state: a liked comment sends 0 and an unliked
        // one sends 1. The stored state is expected to already reflect the user's new choice.
        CommentLike(comment.commentId ?: "", if (comment.isLike) 0 else 1)
                .subscribe({
                    // On success the server's likesCount replaces the local one before saving, and
                    // the pending like request is removed. Errors are only logged, so the pending
                    // request stays for replay.
                    if (it.isSuccess) {
                        comment.likesCount = it.likesCount
                        comment.updateAll(writableDatabase)
                        OfflineRequests.delete(ReviewCommentLikeRequest.generateId(comment.commentId!!))
                    }
                }, {
                    WRLog.log(Log.ERROR, TAG, "CommentLike error", it)
                })
    }

    private fun doLikeReview(review: Review) {
        // Same mapping as for comments: isLike true sends 0 and false sends 1, so the review must
        // already carry its new like state.
        val isUnlike = if (review.getIsLike()) 0 else 1
        val requestId = ReviewLikeRequest.generateId(review.getReviewId())
        LikeReview(review.getReviewId(), isUnlike).subscribe(object : Subscriber<BooleanResult>() {
            override fun onError(t: Throwable) {
                try {
                    val currentUser = currentUser
                    // On a -2050 block response the local like is rolled back: the current user is
                    // removed from likes and the count drops by one but never below 0 (4 becomes
                    // 3, 0 stays 0), then the row is saved. The request is not counted as an
                    // error.
                    if (t is HttpException && t.getErrorCode() == -2050) {
                        val error = t
                        review.getLikes().remove(currentUser)
                        review.setLikesCount(Math.max(review.getLikesCount() - 1, 0))
                        reviewSqliteHelper.saveLikeReview(review, true, false)
                        val obj = JSON.parseObject(error.getJsonInfo())
                        val black = obj.getBoolean(BlockInterceptor.BLACK_USER_KEY)
                        val blackMe = obj.getBoolean(BlockInterceptor.BLACK_ME_KEY)
                        if (black != null && blackMe != null) {
                            Watchers.of(UserBlackedWatcher::class.java).onUserBlacked(black, blackMe)
                        }
                        //如果被屏蔽 不再重发
                    } else {
                        OfflineRequests.increaseErrorCount(requestId, t)
                    }
                } catch (e: Exception) {
                    WRLog.log(Log.ERROR, TAG, "LikeReview throw exception in onError : " + e.message)
                }
            }

            // The review row is written only after the server confirms, and the pending like
            // request is removed at the same time.
            override fun onNext(result: BooleanResult) {
                val db = writableDatabase
                if (result.isSuccess) {
                    review.update(db)
                    OfflineRequests.delete(requestId)
                }
            }

            override fun onCompleted() {

            }
        })
    }

    private fun doRepostReview(review: Review) {
        // The mapping is reversed compared with likes: a reposted review sends 1 and a review that
        // is not reposted sends 0.
        val targetRepost = if (review.getIsReposted()) 1 else 0
        val requestId = ReviewRepostRequest.generateId(review.getReviewId())
        Repost(review.getReviewId(), targetRepost).subscribeOn(WRSchedulers.background())
                .subscribe(object : Subscriber<BooleanResult>() {
                    override fun onError(t: Throwable) {
                        if (t is HttpException) {
                            val error = t
                            // A block response saves the review as not reposted through
                            // saveRepostReview and is not counted. Any other HTTP error, and every
                            // non-HTTP error (which is also logged), raises the error count.
                            if (error.getErrorCode() == -2050) {
                                reviewSqliteHelper.saveRepostReview(review, false, false)
                                val obj = JSON.parseObject(error.getJsonInfo())
                                val black = obj.getBoolean(BlockInterceptor.BLACK_USER_KEY)
                                val blackMe = obj.getBoolean(BlockInterceptor.BLACK_ME_KEY)
                                if (black != null && blackMe != null) {
                                    Watchers.of(UserBlackedWatcher::class.java).onUserBlacked(black, blackMe)
                                }
                                //如果被屏蔽 不再重发
                            } else {
                                OfflineRequests.increaseErrorCount(requestId, t)
                            }
                        } else {
                            WRLog.log(Log.ERROR, TAG, "doRepostReview failed", t)
                            OfflineRequests.increaseErrorCount(requestId, t)
                        }
                    }

                    override fun onNext(result: BooleanResult) {
                        val db = writableDatabase
                        if (result.isSuccess) {
                            review.update(db)
                            OfflineRequests.delete(requestId)
                        }
                    }

                    override fun onCompleted() {

                    }
                })
    }

    /**
     * Drops null or blank entries and never returns null. For example, ["a", " ", "b"] gives ["a",
     * "b"], and null gives an empty list.
     */
    private fun filterList(list: List<String>?): List<String> {
        return if (list.isNullOrEmpty()) {
            mutableListOf()
        } else {
            list?.filter { it.isNullOrBlank().not() }?.toMutableList() ?: mutableListOf()
        }
    }

    /**
     * Returns null only for a null or empty input; a list holding only blanks, such as [" "],
     * still gives an empty list, not null.
     */
    private fun filterListReturnNull(list: List<String>?): List<String>? {
        return if (list.isNullOrEmpty()) {
            null
        } else {
            list?.filter { it.isNullOrBlank().not() }?.toMutableList()
        }
    }

    /**
     * Builds the default add request for a review and a book version. The decision uses the
     * review's own type field, not reviewType. Type 10 goes to the audio request; every other type
     * is sent as a text review.
     */
    private fun getDefaultAddReviewNetworkObs(reviewType: Int): Func2<Int, ReviewWithExtra, Observable<Review>> {
        return Func2 { bookVersion, it ->
            if(it.type == 10){
                //音频评论
                AddAudioReview(if (it.book==null)"" else it.book.bookId,
                        it.chapterUid?.toIntOrNull() ?: 0,
                        it.range,
                        it.abs,
                        it.type,
                        bookVersion,
                        it.audioId,
                        it.auInterval,
                        it.audioArticleId)
            }else {
                // Booleans are sent as 1 or 0, and a missing book or book id is sent as an empty
                // bookId.
                val isPrivate = if (it.isPrivate) 1 else 0
                val friendship = if (it.friendship) 1 else 0
                val notVisibleToFriends = if (it.notVisibleToFriends) 1 else 0
                val bookId = if (it.book == null || it.book.bookId == null) "" else it.book.bookId
                val friendIds = filterList(it.atUserVids)
                val topicRanges = filterListReturnNull(it.topicRanges)
                val title = it.title ?: ""

                val reviewRefMpInfo = it.extra?.reviewRefMpInfo
                val chapterUid = it.chapterUid?.toIntOrNull()
                // A pencil note that fails to parse, or is absent, is sent as null rather than
                // failing the add.
                val pencilNote = (try {
                    JSON.parseObject(it.pencilNote, PencilNote::class.java)
                } catch (e: java.lang.Exception) {
                    null
                }) as? PencilNote
                // A chapter uid that is missing or not numeric selects one of the book-level
                // requests. Among those, a positive star rating takes precedence over an mp
                // reference, and the plain AddReview is the last choice.
                if (chapterUid == null) {
                    if (it.star > 0) {
                        AddReviewWithStar(bookId, it.content, it.range,
                                it.translateMode, it.abs, it.type, bookVersion,
                                friendIds, it.star, isPrivate, friendship, it.htmlContent
                                ?: "", topicRanges, title)
                    } else if (reviewRefMpInfo != null) {
                        ServiceHolder.mpService().AddMpReview(bookId, it.content, it.range, it.type, bookVersion, isPrivate, friendship, reviewRefMpInfo, it.abs)
                    } else {
                        AddReview(bookId, it.content, it.range,
                                it.translateMode, it.abs, it.type, bookVersion,
                                friendIds, isPrivate, friendship, it.refReviewId, it.originalReviewId,
                                it.htmlContent ?: "", topicRanges, title, notVisibleToFriends)
                    }
                } else {
                    // The chapter form is the only one here that carries the context abstract and
                    // the pencil note.
                    AddReview(bookId, it.content, chapterUid, it.range,
                            it.translateMode, it.abs, it.extra?.contextAbstract, it.type, bookVersion,
                            friendIds, isPrivate, friendship, it.refReviewId, it.originalReviewId,
                            it.htmlContent ?: "", topicRanges, title, notVisibleToFriends, pencilNote)
                }
            }

        }
    }

    /**
     * A review is treated as local by its id prefix alone, the same tag that addReview gives
     * OfflineDomain.generateLocalId for new ids.
     */
    private fun isLocalReview(review: Review): Boolean {
        return review.reviewId.startsWith("Review", false)
    }
    private fun isOfflineComment(comment: Comment): Boolean {
        return isOfflineComment(comment.commentId?:"")
    }

    /**
     * Drafts are excluded: a local draft is never sent by the offline paths, which only act on
     * local reviews that are not drafts.
     */
    private fun isOfflineReview(review: Review): Boolean {
        return isLocalReview(review) && !review.getIsDraft()
    }

    /**
     * Fetches the next page of comments: offset = comments already held, count 100. The fetched
     * page is saved and appended to a copy of the review, so the input review is left unchanged.
     */
    private fun loadMoreReviewCommentsFromNetwork(review: ReviewWithExtra): Observable<ReviewWithExtra> {
        return WRKotlinService.of(ListInfoService::class.java).getSynckeyNotNegative(review.reviewId).flatMap { synckey ->
            val obs = LoadMoreReviewComments(review.reviewId, synckey, review.comments.size, 100, 1).map {
                val reviewWithExtra = ReviewWithExtra()
                reviewWithExtra.cloneFrom(review)
                if (null != it.comments) {
                    val fakeReview = Review()
                    fakeReview.reviewId = review.reviewId
                    fakeReview.comments = it.comments
                    fakeReview.comments.forEach {
                        // Every fetched comment is flagged as a detail-list entry, and a missing
                        // or non-positive top time is set to the epoch, so the stored field is
                        // never null.
                        it.isDetailList = true
                        if ((it.top?.time ?: 0) <= 0) {
                            it.top = Date(0)
                        }
                    }
                    // A bare review carrying only the id and the new comments is used as the
                    // carrier, so updateOrReplaceAll saves the comments without rewriting the
                    // review's other columns.
                    fakeReview.updateOrReplaceAll(writableDatabase)

                    reviewWithExtra.comments.addAll(fakeReview.comments)
                    //增加KVDomain操作，参考loadMoreReviewLikesFromNetwork里的同类操作
                    KVReviewRelatedFactor(review.id).apply {
                        // The key-value comment list is rebuilt from every comment id the copy now
                        // holds, not only the new page.
                        comments = reviewWithExtra.comments.map { it.commentId!! }.toMutableList()
                        update()
                    }
                }
                reviewWithExtra
            }
            NetworkUtil.checkNetWork(obs)
        }
    }

    /**
     * Same pattern for likes with pages of 20. The order flag is 0 when fromOldToNew is true and 1
     * otherwise.
     */
    private fun loadMoreReviewLikesFromNetwork(review: ReviewWithExtra, fromOldToNew: Boolean): Observable<ReviewWithExtra> {
        return WRKotlinService.of(ListInfoService::class.java).getSynckeyNotNegative(review.reviewId).flatMap { synckey ->
            val obs = LoadMoreReviewLikes(review.reviewId, synckey, review.likes.size, 20, if (fromOldToNew) 0 else 1).map {
                val reviewWithExtra = ReviewWithExtra()
                reviewWithExtra.cloneFrom(review)
                if (null != it.likes) {
                    val fakeReview = Review()
                    fakeReview.reviewId = review.reviewId
                    fakeReview.likes = it.likes
                    // The likes already held are put in front of the fetched page before saving.
                    // For example, 27 held plus 20 fetched gives a list of 47 likes, which becomes
                    // the copy's likes and the key-value likes list.
                    fakeReview.likes.addAll(0, review.likes)
                    fakeReview.updateOrReplaceAll(writableDatabase)
                    reviewWithExtra.likes = fakeReview.likes
                    KVReviewRelatedFactor(review.id).apply {
                        likes = reviewWithExtra.likes.map {
                            it.userVid!!
                        }.toMutableList()
                        update()
                    }
                }
                reviewWithExtra
            }
            NetworkUtil.checkNetWork(obs)
        }
    }

    /**
     * Stores a new comment locally and queues it for sending. The comment count is written with
     * the value already on the review, so the caller is expected to have updated commentsCount.
     */
    private fun saveCommentReview(review: Review, comment: Comment) {
        val db = writableDatabase
        reviewSqliteHelper.updateReviewCommentsCount(review.commentsCount, review.id)
        comment.createTime = Date(System.currentTimeMillis())
        comment.author = currentUser
        // A comment without an id gets a local id made with the "Comment" tag, which
        // isOfflineComment later recognises by prefix.
        if (comment.commentId.isNullOrEmpty()) {
            comment.commentId = OfflineDomain.generateLocalId("Comment")
        }
        comment.updateOrReplaceAll(db)
        // A reply user vid that is not numeric makes parseInt throw here, after the comment row
        // has already been saved.
        OfflineRequests.save(ReviewCommentRequest(review.reviewId, comment.commentId
                ?: "", comment.content ?: "", comment.replyUser?.userVid?.let { Integer.parseInt(it) }
                ?: 0, comment.toCommentId ?: ""))

        // The new comment id is put at the front of the key-value list, which is created first
        // when it is null.
        KVDomain.safeUse(KVReviewRelatedFactor(review.id)) { batch ->
            if (comments == null) {
                comments = mutableListOf()
            }
            comments.add(0, comment.commentId!!)
            comments = comments
            update(batch)
        }
    }

    private fun saveLikeComment(comment: Comment) {
        comment.updateAll(writableDatabase)
        // The pending request uses the same reversed flag as doLikeComment: liked sends 0.
        OfflineRequests.save(ReviewCommentLikeRequest(comment.commentId!!, if (comment.isLike) 0 else 1))
    }

    private fun updateFriendBookReviewSort(review: Review, db: SQLiteDatabase?) {
        // Runs only when attr bit 8 is set and the review has a book. addReview(builder,
        // requestId) always sets that bit, so reviews created through it take this path.
        if (review.attr and 8 != 0
                && null != review.book) {
            addFriendBookReviewSort(review, db)
            // The book's list info total is raised by one locally, ahead of any server count.
            var listInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(review.book.bookId)
            listInfo.totalCount = listInfo.totalCount + 1
            listInfo.updateOrReplaceAll(db)
            // For types 1 and 4, when the author is in the book's KOL author list, bit 0x80000 is
            // added, and 0x100000 as well when the review has a non-empty range. addReview calls
            // this before saving the review, so these bits are stored with it.
            if (review.type == 1 || review.type == 4) {
                var isMember = false
                val userList = ServiceHolder.kolReviewService().getKOLAuthor(review.book.bookId)
                if (!userList.isNullOrEmpty() && userList.contains(review.author)) {
                    isMember = true
                }
                if (isMember) {
                    review.attr = review.attr or 0x80000
                    if (!review.range.isNullOrEmpty()) {
                        review.attr = review.attr or 0x100000
                    }
                }
            }
        }
    }

    override fun addDigest(addReviewBuilder: AddReviewBuilderInterface, requestId: String): Review {
        // Empty content, secret type 0 and type 7, then the usual addReview path with its attr
        // bits.
        return addReviewBuilder.setContent("").setSecretType(0).setType(7)
                .run { this@SingleReviewService.addReview(this, requestId) }
    }

    override fun addDraft(key: String, content: String, isCommentWithRepost: Boolean) {
        mDraftMap[key] = Draft(content, isCommentWithRepost)
    }

    override fun addMpReview(reviewBuilder: AddReviewBuilderInterface, requestId: String): Review {
        // The chapter index and uid are set to Int.MIN_VALUE and the chapter title is cleared
        // before the shared addReview path.
        reviewBuilder.setChapterIdx(Int.MIN_VALUE)
                .setChapterUid(Int.MIN_VALUE)
                .setChapterTitle("")
        return addReview(reviewBuilder,  requestId)
    }

    override fun addQuoteReview(addReviewBuilder: AddReviewBuilderInterface, requestId: String): Review {
        // Like addMpReview, but the range and abstract are also cleared; addRecommend below does
        // the same and additionally sets type 4.
        return addReviewBuilder.setChapterUid(Int.MIN_VALUE)
                .setChapterIdx(Int.MIN_VALUE)
                .setChapterTitle("")
                .setRange("")
                .setAbs("")
                .run { this@SingleReviewService.addReview(this, requestId) }
    }

    override fun addRecommend(addReviewBuilder: AddReviewBuilderInterface, requestId: String): Review {
        return addReviewBuilder.setChapterUid(Int.MIN_VALUE)
                .setChapterIdx(Int.MIN_VALUE)
                .setChapterTitle("")
                .setRange("")
                .setAbs("")
                .setType(4)
                .run { this@SingleReviewService.addReview(this, requestId) }
    }

    override fun addReview(reviewBuilder: AddReviewBuilderInterface, requestId: String): Review {
        reviewBuilder.apply {
            // Bits 1 and 8 are ORed into whatever attr the builder already has, so existing bits
            // are kept. The null request function then selects the default add request.
            setAttr(attr or 1 or 8)
        }
        return addReview(reviewBuilder, null, requestId)
    }

    override fun clearLocalReview(bookId: Int, content: String, authorId: Int) {
        reviewSqliteHelper.clearLocalReview(bookId, content, authorId)
    }

    override fun commentReview(review: Review, comment: Comment) {
        // Content that is empty after trimming is logged and ignored, and nothing is stored.
        if ((comment.content ?: "").trim().isEmpty()) {
            WRLog.log(Log.ERROR, TAG, "评论内容为空")
            return
        }
        // Work continues on a copy, so the save steps and the later send do not change the
        // caller's review object.
        val localReview = ReviewWithExtra()
        localReview.cloneFrom(review)
        saveCommentReview(localReview, comment)
        // A local review that has already reached the server is commented on through its server
        // id. Otherwise the review is added first and the comment is sent only from the success
        // callback. Drafts get the local save only.
        if (isOfflineReview(localReview)) {
            if (localIdMap[localReview.reviewId] != null) {
                val realReviewId = localIdMap[localReview.reviewId]!!
                // getReview can return null here, in which case doCommentReview returns without
                // sending, and the queued comment request stays.
                val realReview = getReview(realReviewId)
                comment.reviewId = realReviewId
                doCommentReview(realReview, comment)
            } else {
                doAddReview(localReview, getDefaultAddReviewNetworkObs(localReview.type), object : AddReviewCallback {
                    override fun onAddReview(reviewId: String?) {
                        doCommentReview(localReview, comment)
                    }

                    override fun onFailed(localReviewId: String?) {

                    }
                }, requestId = "")
            }
        } else if (!review.getIsDraft()) {
            doCommentReview(localReview, comment)
        }
    }

    /**
     * Removes the comment locally at once and from the key-value list. Only comments with a server
     * id are queued for deletion and sent; a local "Comment…" entry is simply dropped.
     */
    override fun deleteComment(comment: Comment, review: Review) {
        val db = writableDatabase

        reviewSqliteHelper.updateReviewCommentsCount(review.commentsCount, review.id)
        comment.delete(db)

        KVDomain.safeUse(KVReviewRelatedFactor(review.id)) { batch ->
            comments = comments
                    .filter { it != comment.commentId }
                    .toMutableList()
            update(batch)
        }
        if (!isOfflineComment(comment)) {
            val commentId = comment.commentId?:return
            OfflineRequests.save(ReviewDelCommentRequest(commentId))
            doDeleteComment(commentId)
        }
    }

    override fun deleteHotComment(reviewId: String) {
        reviewSqliteHelper.deleteHotComment(reviewId)
    }

    override fun deleteLocalReview(review: Review) {
        var localReview = review
        // A local id is first resolved to the current row through getReviewWithoutRelated, which
        // also follows localIdMap. The related data and the row are then deleted in one
        // transaction, and an exception rolls both back.
        if (isLocalReview(localReview)) {
            val realReview = getReviewWithoutRelated(localReview.reviewId)
            if (realReview != null) {
                localReview = realReview
            }
        }
        val db = writableDatabase
        db.beginTransactionNonExclusive()
        try {
            reviewSqliteHelper.deleteReviewRelatedLocalData(localReview)
            localReview.delete(db)
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            WRLog.log(Log.ERROR, TAG, "Error on saving add review ", e)
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Emits true after the server confirms the delete and the local row is removed. A null review,
     * a failed request or any error completes without an item, so callers see no false value.
     */
    override fun deleteReviewObservable(review: ReviewWithExtra?): Observable<Boolean> {
        review ?: return Observable.empty()
        return Observable.just(review)
                .flatMap {
                    var originReview = review
                    if (isLocalReview(originReview)) {
                        val realReview = getReviewWithoutRelated(originReview.reviewId)
                        if (realReview != null) {
                            originReview = realReview
                        }
                    }
                    // Related local data is cleared before the server call, so it is already gone
                    // even if the server delete later fails.
                    reviewSqliteHelper.deleteReviewRelatedLocalData(originReview)
                    doDeleteReview(originReview)
                }.map {
                    true
                }.onErrorResumeNext { t: Throwable? ->
                    WRLog.log(Log.ERROR, TAG, "delete Review failed", t)
                    Observable.empty()
                }
    }

    override fun deleteReviewRelatedFactor(sql: String) {
        reviewSqliteHelper.deleteReviewRelatedFactor(sql)
    }

    override fun deleteReviews(reviewIds: List<Int>, reviewListType: Int) {
        reviewSqliteHelper.deleteReviews(reviewIds, reviewListType)
    }

    /**
     * Maps every editable field of the review onto the EditReview request. A missing pencil note
     * is parsed from an empty string, and any parse error gives null.
     */
    fun doUserEditReview(review: ReviewWithExtra, bookVersion: Int? = null): Observable<Review> {
        val reviewId = review.reviewId
        val content = review.content
        val isPrivate = if (review.isPrivate) 1 else 0
        val friendship = if (review.friendship) 1 else 0
        val notVisibleToFriends = if (review.notVisibleToFriends) 1 else 0
        val star = review.star
        val type = review.type
        val mpInfo = review.extra?.reviewRefMpInfo
        val abs = review.abs
        val bookId = review.bookId
        val chapterUid = review.chapterUid?.toIntOrNull()
        val chapterTitle = review.chapterTitle
        val range = review.range
        val atUserVids = filterList(review.atUserVids)
        val contextAbstract = review.extra?.contextAbstract
        val refReviewId = review.refReviewId
        val originalReviewId = review.originalReviewId
        val htmlContent = review.htmlContent
        val topicRanges = filterListReturnNull(review.topicRanges)
        val title = review.title
        val pencilNote = (try {
            JSON.parseObject(review.pencilNote ?: "", PencilNote::class.java)
        } catch (e: java.lang.Exception) {
            null
        } )        as? PencilNote
        return this.EditReview(reviewId, content, isPrivate, friendship, notVisibleToFriends, star = star, imgList = null, type = type,
                refMpInfo = mpInfo, abs = abs, bookId = bookId, chapterUid = chapterUid, chapterName = chapterTitle, range = range,
                atUserVids = atUserVids, contextAbstract = contextAbstract, refReviewId = refReviewId, originalReviewId = originalReviewId,
                htmlContent = htmlContent, bookVersion = bookVersion, topicRanges = topicRanges, title = title, pencilNote = pencilNote)
    }

    /**
     * Loads the stored review on the background scheduler, applies editAction, and with canOffline
     * saves the edit at once before sending. The server result is saved and given to succAction;
     * errors go to failAction. A review that cannot be found completes without calling any of the
     * callbacks.
     */
    fun editReview(reviewId: String,
                   canOffline: Boolean,
                   editAction: (ReviewWithExtra) -> Unit,
                   succAction: (Review) -> Unit,
                   failAction: (Throwable) -> Unit,
                   localEditFinish: ((ReviewWithExtra) -> Unit)? = null) {
        var originReviewId: String = ""
        Observable.fromCallable {
            getReviewWithoutRelated(reviewId)
        }.filter { it != null }.map { it!! }.doOnNext {
            editAction(it)
            if (canOffline) {
                // A review that still has a local id keeps offline type 2, so it is replayed as an
                // add. A review known to the server is marked 1 and replayed as an edit.
                if (reviewId.startsWith("Review", false)) {
                    it.setOfflineOptType(2)
                } else {
                    it.setOfflineOptType(1)
                }
                it.updateOrReplaceAll(writableDatabase)
                localEditFinish?.invoke(it)
            }
        }.flatMap { generatePencilNoteBeforeObs(it) }.flatMap { editReview ->
            originReviewId = editReview.reviewId
            // The book version is 0 without a book or book id, the same rule as in doAddReview.
            val bookVersion = if (editReview.book == null || editReview.book.bookId == null) {
                0
            } else {
                ServiceHolder.bookService().getBookCurrentVersion(editReview.book)
            }
            // Both the edited local review and the server's returned review are written: the first
            // here, the second in onNext.
            getDefaultEditReviewNetworkObs(editReview.type).call(bookVersion, editReview).doOnNext {
                editReview.updateOrReplaceAll(writableDatabase)
            }
        }.subscribeOn(WRSchedulers.background()).subscribe(object : Subscriber<Review>() {
            override fun onCompleted() {

            }

            // No observeOn is applied here, so failAction and succAction are not moved to the main
            // thread by this method.
            override fun onError(e: Throwable) {
                WRLog.log(Log.ERROR, TAG, "editRecommend error $reviewId", e)
                failAction(e)
            }

            override fun onNext(reviewWithExtra: Review) {
                reviewWithExtra.updateOrReplaceAll(writableDatabase)
                succAction(reviewWithExtra)
                WRLog.log(Log.INFO, TAG, "editRecommend succ $reviewId")
            }
        })
    }

    fun getCommentById(commentId: String, isDetail: Boolean = false): Comment? {
        return reviewSqliteHelper.getCommentById(commentId,isDetail)
    }

    override fun getCommentsByReviewId(reviewId: Int, idx: Int, count: Int, isDetail: Boolean): MutableList<Comment> {
        return reviewSqliteHelper.getCommentsByReviewId(reviewId, idx, count, isDetail)
    }

    override fun getDraft(key: String): Draft? {
        return mDraftMap[key]
    }

    override fun getDraftMap(): MutableMap<String, Draft> {
        return mDraftMap
    }

    override fun getHotCommentsByReviewId(reviewId: String): List<Comment> {
        return reviewSqliteHelper.getHotCommentsByReviewId(reviewId)
    }

    override fun getHtmlContentByRefReviewId(reviewId: String): String? {
        return reviewSqliteHelper.getHtmlContentByRefReviewId(reviewId)
    }

    override fun getLikesByReviewId(reviewId: Int, count: Int, fromIndex: Int): List<User> {
        return reviewSqliteHelper.getLikesByReviewId(reviewId, count, fromIndex)
    }

    override fun getLikesForListByFactorId(factorId: Int): List<User> {
        return reviewSqliteHelper.getLikesForListByFactorId(factorId)
    }

    /**
     * Returns the live map, so changes made by callers affect the fallback lookups below.
     */
    override fun getLocalIdMap(): HashMap<String, String> {
        return localIdMap
    }

    override fun getRefContentsByRefReviewId(reviewId: String): List<RefContent> {
        return reviewSqliteHelper.getRefContentsByRefReviewId(reviewId)
    }

    override fun getRelatedBookIds(reviewId: String): String {
        return reviewSqliteHelper.getRelatedBookIds(reviewId)
    }

    override fun getRelatedReviewIds(reviewId: String): String {
        return reviewSqliteHelper.getRelatedReviewIds(reviewId)
    }

    override fun getRepostByReviewId(reviewId: Int): List<User> {
        return reviewSqliteHelper.getRepostByReviewId(reviewId)
    }

    override fun getReview(reviewId: String?, isDetail: Boolean): ReviewWithExtra? {
        var review = reviewSqliteHelper.getReviewWithExtra(reviewId, isDetail)
        // When the id is a local "Review…" id and no row matches it any more, the lookup is
        // retried with the server id recorded in localIdMap.
        if (null == review && null != reviewId && reviewId.startsWith("Review", false)) {
            val realId = localIdMap[reviewId]
            review = reviewSqliteHelper.getReviewWithExtra(realId, isDetail)
        }
        return review
    }

    override fun getReviewAuthor(reviewId: String): User? {
        return reviewSqliteHelper.getReviewAuthor(reviewId)
    }

    override fun getReviewExtraByReviewId(reviewId: String): ReviewExtra? {
        // Read from the moai Cache by the id derived from the review id, not through the SQLite
        // helper.
        return Cache.of(ReviewExtra::class.java).get(ReviewExtra.generateId(reviewId)) as ReviewExtra?
    }

    override fun getReviewType(reviewId: String): Int {
        return reviewSqliteHelper.getReviewType(reviewId)
    }

    override fun getReviewWithoutRelated(id: Int): ReviewWithExtra? {
        return reviewSqliteHelper.getReviewWithExtraWithoutRelated(id)
    }

    override fun getReviewsWithoutRelated(reviewIds: List<String>): List<ReviewWithExtra> {
        // An empty id list returns early without querying the helper.
        if (reviewIds.isEmpty()){
            return emptyList()
        }
        return reviewSqliteHelper.getReviewsWithExtraWithoutRelated(reviewIds)
    }

    override fun getSimpleReview(reviewId: String, userCount: Int, commentCount: Int, isDetail: Boolean, loadRepost: Boolean): ReviewWithExtra? {
        var simpleReview = reviewSqliteHelper.getSimpleReviewWithExtra(reviewId, userCount, commentCount, isDetail, loadRepost)
        if (null == simpleReview && reviewId.startsWith("Review", false)) {
            val realId = localIdMap[reviewId]
            simpleReview = reviewSqliteHelper.getSimpleReviewWithExtra(realId, userCount, commentCount, isDetail, loadRepost)
        }
        return simpleReview
    }

    override fun getStoryReview(reviewId: String): ReviewWithExtra? {
        return reviewSqliteHelper.getStoryReview(reviewId)
    }

    override fun getUnderLineReviews(reviewIds: List<String>): List<Review> {
        val reviews = getReviewsWithoutRelated(reviewIds)
        ServiceHolder.reviewListService().fillingCommentsData(reviews)
        return reviews
    }

    override fun getUserLastRateByBookId(bookId: String): Int {
        return reviewSqliteHelper.getUserLastRateByBookId(bookId)
    }

    /**
     * Replays one pending request. Likes, chapter likes, reposts and comments are dropped once
     * errorCount reaches 3. For example, a request at count 2 is sent again, while one at count 3
     * is deleted unsent.
     */
    override fun handleOffline(data: BaseRequestArgs, errorCount: Int) {
        if (data is ReviewLikeRequest) {
            if (errorCount >= 3) {
                OfflineRequests.delete(data.id)
            } else {
                val review = getReview((data as ReviewLikeRequest).reviewId)
                if (review != null) {
                    // A like, repost or comment on a review that was never added is replayed after
                    // the review itself is added; drafts are skipped.
                    if (isOfflineReview(review)) {
                        doAddReview(review, getDefaultAddReviewNetworkObs(review.type), object : AddReviewCallback {
                            override fun onAddReview(reviewId: String?) {
                                doLikeReview(review)
                            }

                            override fun onFailed(localReviewId: String?) {

                            }
                        }, requestId = "")
                    } else if (!review.getIsDraft()) {
                        doLikeReview(review)
                    }
                }
            }
        } else if (data is ChapterReviewLikeRequest) {
            if (errorCount >= 3) {
                OfflineRequests.delete(data.id)
            } else {
                val request = data as ChapterReviewLikeRequest
                doLikeChapterReview(request.reviewId, request.isUnlike)
            }
        } else if (data is ReviewRepostRequest) {
            if (errorCount >= 3) {
                OfflineRequests.delete(data.id)
            } else {
                val review = getReview((data as ReviewRepostRequest).reviewId)
                if (review != null) {
                    if (isOfflineReview(review)) {
                        doAddReview(review, getDefaultAddReviewNetworkObs(review.type), object : AddReviewCallback {
                            override fun onAddReview(reviewId: String?) {
                                doRepostReview(review)
                            }

                            override fun onFailed(localReviewId: String?) {

                            }
                        }, requestId = "")
                    } else if (!review.getIsDraft()) {
                        doRepostReview(review)
                    }
                }
            }
        } else if (data is ReviewCommentRequest) {
            if (errorCount >= 3) {
                OfflineRequests.delete(data.id)
            } else {
                val reviewCommentRequest = data as ReviewCommentRequest
                val review = getReview(reviewCommentRequest.reviewId)
                var reviewComment: Comment? = reviewSqliteHelper.getComment(reviewCommentRequest.commentId)
                // The comment is replayed only when both the review and the stored comment are
                // still found; otherwise the request stays as it is.
                if (review != null && reviewComment != null) {
                    if (isOfflineReview(review)) {
                        val comment = reviewComment
                        doAddReview(review, getDefaultAddReviewNetworkObs(review.type), object : AddReviewCallback {
                            override fun onAddReview(reviewId: String?) {
                                doCommentReview(review, comment)
                            }

                            override fun onFailed(localReviewId: String?) {
                            }
                        }, requestId = "")
                    } else if (!review.getIsDraft()) {
                        doCommentReview(review, reviewComment)
                    }
                }
            }
        } else if (data is ReviewDelCommentRequest) {
            // Comment deletes and comment likes have no error limit and are simply sent again.
            val delCommentRequest = data as ReviewDelCommentRequest
            doDeleteComment(delCommentRequest.commentId)
        } else if (data is ReviewCommentLikeRequest) {
            var reviewComment = reviewSqliteHelper.getComment((data as ReviewCommentLikeRequest).commentId)
            if (reviewComment != null) {
                doLikeComment(reviewComment)
            }
        }
    }

    override fun hasReview(reviewId: String): Boolean {
        return reviewSqliteHelper.hasReview(reviewId)
    }

    /**
     * Returns when the review id is null. The new like state is written into a bare
     * ChapterFakeReview.
     */
    override fun likeChapterReview(chapterFakeReview: ChapterFakeReview, isUnlike: Boolean) {
        val reviewId = chapterFakeReview.reviewId ?: return
        val fakeReview = ChapterFakeReview()
        fakeReview.reviewId = reviewId
        fakeReview.isLike = !isUnlike
        // For an uploaded book the like is only stored locally, with book id, chapter uid and
        // count. No key-value, offline or network step follows.
        if (ServiceHolder.bookHelper.isUploadBook(chapterFakeReview.bookId)) {
            fakeReview.bookId = chapterFakeReview.bookId
            fakeReview.chapterUid = chapterFakeReview.chapterUid
            fakeReview.likesCount = chapterFakeReview.likesCount
            fakeReview.updateOrReplace(writableDatabase)
            return
        }
        fakeReview.update(writableDatabase)

        val user = AccountManager.getInstance().currentLoginAccountVid
        // The current account vid is added or removed only when the likes list exists and the
        // state actually changes, so a repeated like or unlike leaves the list as it is.
        KVDomain.safeUse(KVReviewRelatedFactor(chapterFakeReview.id)){ batch ->
            val likes = this.likes
            if (likes != null && likes.contains(user) && isUnlike == true) {
                likes.remove(user)
            } else if (likes != null && likes.contains(user).not() && isUnlike == false) {
                likes.add(user)
            }
            this.likes = likes
            update(batch)
        }

        // The request is queued before it is sent, so a failure leaves it for handleOffline.
        OfflineRequests.save(ChapterReviewLikeRequest(reviewId, if (isUnlike) 1 else 0))
        doLikeChapterReview(reviewId, if (isUnlike) 1 else 0)
    }

    override fun likeComment(comment: Comment?) {
        if (comment?.commentId == null) return
        // Likes on comments that only have a local id are ignored entirely.
        if (isOfflineComment(comment)) return
        if ((comment.commentId ?: "").length > 0) {
            // Listeners are told about the new like state before it is saved or sent.
            Watchers.of(CommentChangeWatcher::class.java).onCommentLikeChange(0, comment.commentId ?: "", comment.isLike)
        }
        saveLikeComment(comment)
        doLikeComment(comment)
    }

    override fun likeReview(review: Review, isUnlike: Boolean) {
        val localReview = ReviewWithExtra()
        localReview.cloneFrom(review)
        // The like is saved on the copy first. An offline review is then added and liked in the
        // callback; a review known to the server is liked directly; a draft is only saved.
        reviewSqliteHelper.saveLikeReview(localReview, isUnlike)
        if (isOfflineReview(localReview)) {
            doAddReview(localReview, getDefaultAddReviewNetworkObs(localReview.type), object : AddReviewCallback {
                override fun onAddReview(reviewId: String?) {
                    doLikeReview(review)
                }

                override fun onFailed(localReviewId: String?) {
                }
            }, requestId = "")
        } else if (!review.getIsDraft()) {
            doLikeReview(localReview)
        }
    }

    override fun likeReviewOnline(reviewId: String, isUnlike: Boolean): Observable<BooleanResult> {
        // Sends the like directly and returns the raw result, with no local save and no offline
        // queueing.
        return LikeReview(reviewId, if (isUnlike) 1 else 0)
    }

    override fun loadMoreReviewComments(review: ReviewWithExtra, loadNetWorkIfNeeded: Boolean): Observable<ReviewWithExtra> {
        return Observable.just(review).flatMap {
            // Nothing is loaded when all comments are already held. Otherwise the next 100 are
            // read locally from the current size, and the network is used only when that read
            // returns none and loadNetWorkIfNeeded is true.
            if (it.comments.size == it.commentsCount) {
                Observable.just(it)
            } else {
                val reviewWithExtra = ReviewWithExtra()
                reviewWithExtra.cloneFrom(it)

                val localComments = getCommentsByReviewId(it.id, it.comments.size, 100, true)
                if (localComments.size > 0) {
                    reviewWithExtra.comments.addAll(localComments)
                    Observable.just(reviewWithExtra)
                } else if (loadNetWorkIfNeeded) {
                    loadMoreReviewCommentsFromNetwork(it)
                } else {
                    Observable.just(reviewWithExtra)
                }
            }
        }
    }

    override fun loadMoreReviewLikes(review: ReviewWithExtra, fromOldToNew: Boolean, loadNetWorkIfNeeded: Boolean): Observable<ReviewWithExtra> {
        return Observable.just(review).flatMap {
            if (it.likes.size == it.likesCount) {
                Observable.just(it)
            } else {
                val reviewWithExtra = ReviewWithExtra()
                reviewWithExtra.cloneFrom(it)

                // A local page counts as complete only when it returns exactly 20 likes. For
                // example, with 20 held and 7 found locally, those 7 are appended to the input
                // review itself, and the network page then starts at offset 27.
                val localLikes = getLikesByReviewId(it.id, 20, it.likes.size)
                if (localLikes.size == 20) {
                    reviewWithExtra.likes.addAll(localLikes)
                    Observable.just(reviewWithExtra)
                } else if (loadNetWorkIfNeeded) {
                    review.likes.addAll(localLikes)
                    loadMoreReviewLikesFromNetwork(review, fromOldToNew)
                } else {
                    reviewWithExtra.likes.addAll(localLikes)
                    Observable.just(reviewWithExtra)
                }
            }
        }
    }

    override fun loadRelatedReviews(reviewId: String): Observable<Boolean> {
        // At most 3 related reviews are saved, even if the server returns more. They are stored as
        // the review's ReviewExtra.
        val loadCount = 3
        return relatedReviews(reviewId, loadCount).map {
            if (it.reviews?.isNotEmpty() == true) {
                val maxCount = Math.min(it.reviews.size, loadCount)
                val reviews = mutableListOf<Review>()
                it.reviews.take(maxCount).forEach {
                    reviews.add(saveReview(it, true))
                }
                ReviewExtra().apply {
                    this.reviewId = reviewId
                    this.relatedReview = reviews
                }.updateOrReplace(writableDatabase)
            }
            // Emits true whether or not any reviews came back, and false only when the request
            // fails.
            true
        }.onErrorResumeNext(Observable.just(false)).compose(TransformerShareTo<Boolean>("loadRelatedReviews:$reviewId"))
    }

    override fun loadReviewByReviewId(reviewId: String): Observable<ReviewWithExtra> {
        // Uses the older sync call and then reads the review back from the database, including
        // through the localIdMap fallback.
        return syncReviewByReviewId(reviewId).map { getReview(reviewId) }
    }

    override fun loadReviewWithExtraDataWithoutRelated(reviewId: String): Observable<ReviewWithExtra> {
        return syncReviewByReviewId(reviewId).map {
            getReviewWithoutRelated(reviewId)
        }
    }

    override fun markMPReviewAsSoldOut(reviewId: String) {
        reviewSqliteHelper.markMPReviewAsSoldOut(reviewId)
    }

    override fun removeDraft(key: String) {
        mDraftMap.remove(key)
    }

    /**
     * Toggles the repost state on the given review. The repost count changes only when add or
     * remove reports that the list changed; for example, count 5 not reposted becomes reposted
     * with count 6. The overload below then saves and sends it.
     */
    override fun repostReview(review: Review) {
        val user = currentUser
        val isReposted = !review.getIsReposted()
        val users = review.getRepostBy() ?: mutableListOf()
        if (isReposted) {
            if (users.add(user)) {
                review.setRepostCount(review.getRepostCount() + 1)
            }
        } else {
            if (users.remove(user)) {
                review.setRepostCount(review.getRepostCount() - 1)
            }
        }
        review.setRepostBy(users)
        review.setIsReposted(isReposted)
        repostReview(review, isReposted)
    }

    override fun resendOfflineReview() {
        // Rows with offline type 1 are replayed as edits through editReview with canOffline false,
        // so only the server call and the saves of its result run.
        doResend("modifyReview", reviewSqliteHelper.getOfflineReviewsWithoutDraft(1)) {
            editReview(it.reviewId, false, {}, {}, {}, null)
        }
        // Rows with type 3 are deleted: a review that never reached the server is only deleted
        // locally, the others are deleted on the server and then locally.
        doResend("deleteReview", reviewSqliteHelper.getOfflineReviewsWithoutDraft(3)) {
            if (isLocalReview(it)) {
                it.delete(writableDatabase)
            } else {
                doDeleteReview(it).subscribe()
            }
        }
        // Rows with type 2 are re-added. resendOfflineReviewOpt runs only when every one of them
        // succeeds; for example, with 3 pending and 2 successes the counter stops at 2 and the
        // method is not called from here.
        val offlineAddReviews = reviewSqliteHelper.getOfflineReviewsWithoutDraft(2)
        if ((offlineAddReviews?.size ?: 0) > 0) {
            currentAddReviewCount = 0
            totalAddReviewCount = offlineAddReviews!!.size
            doResend("offlineAddReviews", offlineAddReviews) {
                doAddReview(it, getDefaultAddReviewNetworkObs(it.type), object : AddReviewCallback {
                    override fun onAddReview(reviewId: String?) {
                        currentAddReviewCount += 1
                        if (currentAddReviewCount == totalAddReviewCount) {
                            resendOfflineReviewOpt()
                        }
                    }

                    override fun onFailed(localReviewId: String?) {
                    }
                }, requestId = "")
                
            }
        } else {
            // When there are no pending adds, the follow-up step runs at once.
            resendOfflineReviewOpt()
        }
    }

    /**
     * Uses the review carried by the item, or loads it by the item's id. Throws a RuntimeException
     * when neither is available, so callers inside a stream turn that into an error.
     */
    override fun saveReview(reviewItem: ReviewItem, isDetail: Boolean): Review {
        val db = writableDatabase
        var review: Review? = reviewItem.review
        if (review == null) {
            review = getReviewWithoutRelated(reviewItem.reviewId)
            if (review == null) {
                throw RuntimeException("review is null: " + reviewItem.reviewId)
            }
        }
        SingleReviewItemSaveAction.saveSingleReview(reviewItem, review, db, isDetail)
        return review
    }

    override fun saveReviewAsync(review: Review) {
        // Saves on the background scheduler; any failure is dropped without logging.
        Observable.fromCallable {
            review.updateOrReplaceAll(writableDatabase)
        }.subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
    }

    /**
     * Sends straight to the server with book version 0 and no local save first; nothing happens
     * until the returned Observable is subscribed.
     */
    override fun sendOuterBookReview(builder: AddReviewBuilderInterface): Observable<Review> {
        builder.apply {
            // ORs 0xd into the builder's existing attr bits.
            setAttr(attr or 0xd)
        }
        val reviewWithExtra = builder.build()
        return getDefaultAddReviewNetworkObs(reviewWithExtra.type).call(0, reviewWithExtra)
                .subscribeOn(WRSchedulers.background())
                .doOnNext {
                    // The server reply supplies the id and create time, and the book too when
                    // isOuterBookWithOutReview says the local book needs it. The author is looked
                    // up from the current login account.
                    reviewWithExtra.reviewId = it.reviewId
                    if (isOuterBookWithOutReview(reviewWithExtra.book)) {
                        reviewWithExtra.book = it.book
                    }
                    reviewWithExtra.createTime = it.createTime
                    reviewWithExtra.author = ServiceHolder.userService().getUserByUserVid(AccountManager.getInstance().currentLoginAccountVid)

                    val db = writableDatabase
                    // The review, its timeline sort row, the friends' book-review list count and
                    // the ref and rich-editor data are written in one transaction; an exception is
                    // logged and rolls all of them back.
                    db.beginTransactionNonExclusive()
                    try {
                        reviewWithExtra.updateOrReplaceAll(db)
                        val timeLineSort = FriendTimeLineSort()
                        timeLineSort.reviewId = reviewWithExtra.reviewId
                        timeLineSort.sortingFactor = reviewWithExtra.createTime.time
                        timeLineSort.updateOrReplace(db)

                        val listInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(SingleReviewServiceModule.friendsBookReviewListListInfo(reviewWithExtra.book.bookId))
                        listInfo.totalCount = listInfo.totalCount + 1
                        listInfo.updateOrReplaceAll(db)
                        reviewSqliteHelper.updateRefContentWhenAddReview(reviewWithExtra.reviewId, reviewWithExtra)
                        reviewSqliteHelper.updateRichEditorWhenAddReview(reviewWithExtra.reviewId, reviewWithExtra)
                        db.setTransactionSuccessful()
                    } catch (e: Exception) {
                        WRLog.log(Log.ERROR, TAG, "Error on saving outer book review ", e)
                    } finally {
                        db.endTransaction()
                    }


                    // Reported with an empty request id because this path takes none.
                    Watchers.of(ReviewAddWatcher::class.java).networkReviewAdd(reviewWithExtra.reviewId, reviewWithExtra, requestId = "")
                }.doOnError {
                    Watchers.of(ReviewAddWatcher::class.java).networkReviewAddFailed(reviewWithExtra.reviewId, "")
                }
    }

    override fun setReviewListAttr(reviewIds: List<String>, attr: Int) {
        reviewSqliteHelper.setReviewListAttr(reviewIds, attr)
    }

    @Deprecated("use syncReviewByReviewId(reviewId: String, praiseFromOldToNew: Boolean)")
    override fun syncReviewByReviewId(reviewId: String):Observable<Boolean> {
        return GetReview(reviewId, 1).map {
            val db = writableDatabase
            val review=saveReview(it, true)
            if (it.bookReviewCount > 0 && review.book != null) {
                val listInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(wonderfulBookReviewListListInfo(review.book.bookId))
                if (it.bookReviewCount != listInfo.totalCount) {
                    listInfo.totalCount = it.bookReviewCount
                    listInfo.updateOrReplaceAll(db)
                }
                WRLog.log(Log.INFO, TAG, "book wonderful review total count:" + it.bookReviewCount)
            }
            true
        }.compose(TransformerShareTo<Boolean>(TAG + "syncReviewByReviewId", reviewId))
    }

    /**
     * A comment without an id is not written. The Throwable passed to the log records where the
     * call came from.
     */
    fun updateComment(comment: Comment) {
        if (comment.commentId == null) {
            WRLog.log(Log.WARN, TAG, "updateComment: no comment id, ignored", Throwable())
        } else {
            val result = comment.updateOrReplaceAll(writableDatabase)
            WRLog.log(Log.DEBUG, TAG, "updateComment: ${comment.id} - ${comment.commentId} $result")
        }
    }

    override fun updateReviewExtra(reviewId: String?, lectureExtra: ReviewLectureExtra?,
                                   reviewRefMpInfo: RefMpInfo?, senseExtra: SenseExtra?, contextAbstract: String?) {
        // An empty or null id does nothing. A null lecture extra is replaced by an empty one, so
        // the stored extra always has one.
        if (reviewId.isNullOrEmpty()) return
        val nonNullLectureExtra = lectureExtra ?: ReviewLectureExtra()
        var reviewExtra = getReviewExtraByReviewId(reviewId)
        if (reviewExtra == null) {
            reviewExtra = ReviewExtra().apply {
                this.reviewId = reviewId
                this.reviewLectureExtra = nonNullLectureExtra
            }
        } else {
            // An existing lecture extra is merged with the new one; without one, the new one is
            // used as it is.
            val reviewLectureExtra = reviewExtra.reviewLectureExtra
            if (reviewLectureExtra == null) {
                reviewExtra.reviewLectureExtra = nonNullLectureExtra
            } else {
                reviewLectureExtra.merge(nonNullLectureExtra)
                reviewExtra.reviewLectureExtra = reviewLectureExtra
            }
        }
        // The mp info, sense extra and context abstract are overwritten only when non-null, so
        // passing null keeps the stored values.
        if (reviewRefMpInfo != null) {
            reviewExtra.refMpReviewId = reviewRefMpInfo.reviewId
            reviewExtra.reviewRefMpInfo = reviewRefMpInfo
        }
        if (senseExtra != null) {
            reviewExtra.senseExtra = senseExtra
        }
        if (contextAbstract != null) {
            reviewExtra.contextAbstract = contextAbstract
        }
        reviewExtra.updateOrReplace(writableDatabase)

    }
    override fun getReviewWithoutRelated(reviewId: String?): ReviewWithExtra? {
        // Same localIdMap fallback as getReview, for the lookup without related data.
        var review = reviewSqliteHelper.getReviewWithExtraWithoutRelated(reviewId)
        if (null == review && null != reviewId && reviewId.startsWith("Review", false)) {
            val realId = localIdMap[reviewId]
            review = reviewSqliteHelper.getReviewWithExtraWithoutRelated(realId)
        }
        return review
    }

    fun isLocalReview(reviewId: String): Boolean {
        return reviewId.startsWith("Review", false)
    }


    /**
     * Local comments are recognised by the "Comment" prefix given in saveCommentReview.
     */
    override fun isOfflineComment(commentId: String): Boolean {
        return commentId.startsWith("Comment", false)
    }

    /**
     * Builds the review, stores it and starts sending it. A draft is only saved. Any other review
     * is marked (attr bit 4, offline type 2), written in one transaction with its sort, ref, extra
     * and chapter-count data, announced to listeners and then sent by doAddReview.
     */
    override fun addReview(builder: AddReviewBuilderInterface, func: Func2<Int, ReviewWithExtra, Observable<Review>>?, requestId: String): Review {
        val reviewWithExtra = builder.build()
        WRLog.log(Log.DEBUG, TAG, "addReview : ${reviewWithExtra.content}")
        val db = writableDatabase

        if (reviewWithExtra.reviewId.isNullOrEmpty()) {
            // Only a missing or empty id is replaced, so a caller-supplied id is kept.
            reviewWithExtra.reviewId = OfflineDomain.generateLocalId("Review")
        }
        if (reviewWithExtra.isDraft) {
            reviewWithExtra.updateOrReplaceAll(db)
        } else {
            reviewWithExtra.attr = reviewWithExtra.attr or 4
            // Type 2 marks the row as a pending add until updateReviewAfterAddSuccess rewrites it;
            // resendOfflineReview re-adds rows with this type.
            reviewWithExtra.offlineOptType = 2

            db.beginTransactionNonExclusive()
            try {
                // The sort update runs before the review row is saved because it may add attr bits
                // that must be stored with the row.
                updateFriendBookReviewSort(reviewWithExtra, db)
                addFriendTimeLineSort(reviewWithExtra, db)
                reviewSqliteHelper.updateRefContentWhenAddReview(null, reviewWithExtra)
                reviewSqliteHelper.updateRichEditorWhenAddReview(null, reviewWithExtra)
                var extra = reviewWithExtra.extra
                if (null != extra) {
                    updateReviewExtra(reviewWithExtra.reviewId, extra.reviewLectureExtra, extra.reviewRefMpInfo, extra.senseExtra, extra.contextAbstract)
                }
                reviewWithExtra.updateOrReplaceAll(db)
                if (reviewWithExtra.refReviewId.isNullOrEmpty().not()) {
                    reviewSqliteHelper.updateRefCountByReviewId(reviewWithExtra.refReviewId)
                }
                reviewSqliteHelper.updateChapterCommentCount(reviewWithExtra, db, true)
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                WRLog.log(Log.ERROR, TAG, "Error on saving add review ", e)
            } finally {
                db.endTransaction()
            }

            // listeners hear localReviewAdd before the network request starts, and later
            // networkReviewAdd or networkReviewAddFailed with the same request id.
            Watchers.of(ReviewAddWatcher::class.java).localReviewAdd(reviewWithExtra, requestId = requestId)

            doAddReview(reviewWithExtra, func, null, requestId)
        }
        return reviewWithExtra
    }

    /**
     * Loads the review from the last stored synckey (never negative), asking for 100 comments and
     * 20 likes. The like order flag is 0 when praiseFromOldToNew is true and 1 otherwise. The
     * result is shared per review id.
     */
    override fun syncReviewByReviewId(reviewId: String, praiseFromOldToNew: Boolean):Observable<Boolean>{
        return WRKotlinService.of(ListInfoService::class.java).getSynckeyNotNegative(reviewId).flatMap { synckey ->
            GetReview(reviewId, 1, synckey, 100, 1, 20, if (praiseFromOldToNew) 0 else 1).map {
                // Nothing is saved unless the server synckey is newer. The new synckey is stored
                // in the same transaction as the review, so the two stay in step.
                if (it.synckey > synckey) {
                    val db = writableDatabase
                    db.beginTransactionNonExclusive()
                    try {
                        val listInfo = ListInfo()
                        listInfo.listInfoId = reviewId
                        listInfo.synckey = it.synckey
                        listInfo.updateOrReplace(db)

                        val review=saveReview(it, true)
                        if (it.bookReviewCount > 0 && review.book != null) {
                            val listInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(wonderfulBookReviewListListInfo(review.book.bookId))
                            if (it.bookReviewCount != listInfo.totalCount) {
                                listInfo.totalCount = it.bookReviewCount
                                listInfo.updateOrReplaceAll(db)
                            }
                            WRLog.log(Log.INFO, TAG, "book wonderful review total count:" + it.bookReviewCount)
                        }
                        db.setTransactionSuccessful()
                        } catch (e: Exception) {
                        // The exception is rethrown after endTransaction rolls back, so
                        // subscribers get the error and the synckey stays unchanged.
                        throw e
                    } finally {
                        db.endTransaction()
                        }
                    // Negative counts are treated as 0 before the check. For example, repostCount
                    // 3 with refCount 2 against 2 refs and 2 reposters gives 5 against 4, so a
                    // report is sent.
                    val reviewSize = it.refList?.size ?: 0
                    val repostCount = it.repostBy?.size ?: 0
                    val actualRepostCount = if (it.repostCount < 0) 0 else it.repostCount
                    val refCount = if (it.refCount < 0) 0 else it.refCount
                    if(actualRepostCount+refCount!=reviewSize+repostCount){
                        WRCrashReport.reportToRDM("repost 数量不对等：reviewId = $reviewId; repostCount = $actualRepostCount; refCount = $refCount; List: refListSize = $reviewSize; repostByListSize = $repostCount")
                    }
                }
                true
            }.compose(TransformerShareTo<Boolean>(TAG + "syncReviewWithSynckeyByReviewId", reviewId))
        }
    }

    fun likeComment(commentId: String?, isLike: Boolean) {
        commentId ?: return
        val comment = reviewSqliteHelper.getComment(commentId)
        if (comment != null) {
            // The state and count change only when they differ from the stored comment. For
            // example, not liked with 3 likes and isLike true gives liked with 4. likeComment then
            // sends the stored state either way.
            if (comment.isLike != isLike) {
                comment.isLike = isLike
                comment.likesCount += if (isLike) 1 else -1
            }
        }
        likeComment(comment)
    }
    fun deleteComment(comment: Comment) {
        val commentId = comment.commentId ?: return
        // A comment with a local id is removed only locally: the row, the draft, and both
        // key-value id lists. Listeners are notified without any network call.
        if (isOfflineComment(comment)) {
            comment.delete(writableDatabase)
            val review = if (comment.reviewId != null) getReview(comment.reviewId) else null
            if (review != null) {
                ReviewCommentDomainService.delDraft(review.reviewId, commentId)
                KVReviewRelatedFactor(review.id).apply {
                    comments = comments.toMutableList().apply { remove(commentId) }
                    commentsForList = commentsForList.toMutableList().apply { remove(commentId) }
                    update()
                }
            }
            Watchers.of(CommentChangeWatcher::class.java).onCommentDel(0, commentId)
            return
        }
        // Comments known to the server are marked deleted locally first. Any error becomes
        // BooleanResult(0), so failures are queued as a ReviewDelCommentRequest, and listeners are
        // notified whether or not it succeeded.
        reviewSqliteHelper.updateCommentDel(comment.id, 1)
        DeleteComment(commentId).onErrorResumeNext(Observable.just(BooleanResult(0))).subscribe {
            if (it == null || it.isSuccess == false) {
                OfflineRequests.save(ReviewDelCommentRequest(commentId))
            }
            Watchers.of(CommentChangeWatcher::class.java).onCommentDel(0, commentId)
        }
    }

    /**
     * Saves the repost state on a copy. A local review is added first and reposted in the
     * callback; a review known to the server is reposted at once; a draft is only saved.
     */
    override fun repostReview(review: Review, isRepost: Boolean) {
        val localReview = ReviewWithExtra()
        localReview.cloneFrom(review)
        reviewSqliteHelper.saveRepostReview(localReview, isRepost)
        if (isOfflineReview(localReview)) {
            doAddReview(localReview, getDefaultAddReviewNetworkObs(localReview.type), object : AddReviewCallback {
                override fun onAddReview(reviewId: String?) {
                    doRepostReview(localReview)
                }

                override fun onFailed(localReviewId: String?) {

                }
            }, requestId = "")
        } else if (!review.getIsDraft()) {
            doRepostReview(localReview)
        }
    }



    companion object {
        /**
         * True for every type of 28 or above.
         */
        fun isTypeInvalid(type: Int): Boolean {
            return type >= 28
        }
        /**
         * Replaceable hooks held in internal vars. By default the pencil-note hook passes the
         * review through, the sort hook uses the create time and the list-info hook returns the
         * book id unchanged.
         */
        internal var generatePencilNoteBeforeObs: (ReviewWithExtra) -> Observable<ReviewWithExtra> = { Observable.just(it) }
        internal var calculateSortFactor: (Review) -> Long = { it.createTime.time }

        internal var wonderfulBookReviewListListInfo: (String) -> String = { it }
    }

    private fun getDefaultEditReviewNetworkObs(reviewType: Int): Func2<Int, ReviewWithExtra, Observable<Review>> {
        // The edit request is run on the instance that WRKotlinService.of returns for
        // SingleReviewService, which may not be this one; the type argument is not used.
        return Func2 { bookVersion, review ->
            val singleReviewService = WRKotlinService.of(SingleReviewService::class.java)
            singleReviewService.doUserEditReview(review, bookVersion)
        }
    }
    fun resendOfflineReviewOpt() {}
}
