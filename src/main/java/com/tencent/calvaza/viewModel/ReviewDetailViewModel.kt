/*
 * Backs a review detail screen: it loads a review from the local store, syncs it from the network,
 * loads its comments, likes and reposts, and applies like, comment and repost actions. Every
 * result goes through postReviewInfo into one LiveData as a ReviewInfo snapshot. Before each post,
 * updateRequestFor ORs bit flags into nextRequestFor, and the LiveData's setValue override stamps
 * those flags onto the snapshot so the observer knows which parts changed. Background work runs on
 * WRSchedulers.background(), and each load kind keeps its own Subscription so that a new load
 * cancels the previous one. Changes the calling screen must learn about go out through
 * fragmentResultData as a RESULT_OK pair of keyed values.
 */
package com.tencent.calvaza.viewModel

import android.app.Activity
import android.app.Application
import android.util.Log
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tencent.calvaza.book.domain.ReaderTips
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.commonwatcher.ReviewAddWatcher
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.RefContent
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.review.action.ChapterFakeReviewLikeAction
import com.tencent.calvaza.review.action.ReviewCommentAction
import com.tencent.calvaza.review.action.ReviewCommentLikeAction
import com.tencent.calvaza.review.action.ReviewLikeAction
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.domain.ReviewDetailDataChangeType
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.singlereviewservice.model.AddReviewBuilder
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.util.WRLog
import kotlin.math.max
import moai.concurrent.Threads
import moai.core.watcher.Watchers
import org.jetbrains.anko.AnkoLogger
import retrofit2.HttpException
import rx.Observable
import rx.Subscription

open class ReviewDetailViewModel(application: Application) : BaseViewModel(application), ReviewCommentAction, ReviewLikeAction, ReviewCommentLikeAction,
    ChapterFakeReviewLikeAction, AnkoLogger, ReviewDraftAction, ReviewAddWatcher {


    // 数据相关
    private val _reviewLiveData = object : MutableLiveData<ReviewInfo>() {
        // Stamps each snapshot with the flags that are in nextRequestFor when it is dispatched.
        // postValue also ends in setValue on the main thread, so posted snapshots are stamped too.
        // postValue keeps only the last pending value, and because flags are ORed into
        // nextRequestFor rather than into each snapshot, a coalesced post still carries the bits
        // of every update before it.
        override fun setValue(value: ReviewInfo?) {
            value?.requestFor = nextRequestFor
            super.setValue(value)
        }
    }

    protected open fun getLocalReview(reviewId: String): ReviewWithExtra? {
        return WRKotlinService.of(SingleReviewService::class.java).getStoryReview(reviewId)
    }

    /**
     * Hook applied to each review read by loadLocalReview before it is posted; the base returns it
     * unchanged, including null.
     */
    protected open fun onReviewLoadedFromDb(review: ReviewWithExtra?): ReviewWithExtra? {
        return review
    }

    /**
     * Cancels any earlier local load, reads on the background scheduler and posts with flag 1. The
     * error flag is set only when nothing was found and isErrorAfterLoad is true. A missing review
     * after a failed network check therefore shows as an error, while a plain miss posts a null
     * review without one.
     */
    fun loadLocalReview(reviewId: String, isErrorAfterLoad: Boolean = false) {
        loadReviewSubscription?.unsubscribe()
        loadReviewSubscription = Observable.fromCallable {
            getLocalReview(reviewId)
        }.subscribeOn(WRSchedulers.background()).subscribe({ review ->
            updateRequestFor(1)
            postReviewInfo(onReviewLoadedFromDb(review), review == null && isErrorAfterLoad)
        }) { err ->
            WRLog.log(Log.ERROR, loggerTag, "load local review err: ", err)
            updateRequestFor(1)
            postReviewInfo(isError = true)
        }
    }

    /**
     * Becomes true once a sync answer, or a failure other than the connectivity check, has come
     * back; every later snapshot carries it as isAfterNetWork.
     */
    @Volatile
    var isNetworkBack = false
        protected set

    /**
     * Set when the sync fails with error code -2533 and copied into every later snapshot.
     */
    @Volatile
    protected var isSoldOut = false

    /**
     * 结果码和改动的数据，通知出去
     */
    private val _fragmentResultData = MutableLiveData<Pair<Int, HashMap<String, Any>>>()


    val reviewLiveData: LiveData<ReviewInfo>
        get() = _reviewLiveData
    val fragmentResultData: LiveData<Pair<Int, HashMap<String, Any>>>
        get() = _fragmentResultData


    /**
     * 在后台删除本地书评，并通知结果
     */
    fun deleteLocalReview(review: ReviewWithExtra? = _reviewLiveData.value?.reviewWithExtra) {
        // The default argument is the review shown at call time. A null review is filtered out, so
        // nothing is deleted or reported. The result map gives the caller screen the deleted id
        // and the DeleteReview ordinal.
        addSubscription(Observable.just(review).filter { it != null }
            .subscribeOn(WRSchedulers.background())
            .subscribe({
                val reviewIds = ArrayList<Int>(1)
                reviewIds.add(it!!.id)
                WRKotlinService.of(SingleReviewService::class.java).deleteReviews(reviewIds, it.attr)
                val dataMap = hashMapOf<String, Any>(
                    "return_modify_review_id" to it.id,
                    "return_data_change_type" to ReviewDetailDataChangeType.DeleteReview.ordinal
                )
                _fragmentResultData.postValue(Pair(Activity.RESULT_OK, dataMap))
            }) {
                WRLog.log(Log.ERROR, loggerTag, "showDeleted, delete review failed", it)
            })
    }


    /**
     * 同步网络的书评
     */
    private fun syncReviewNetWork(reviewId: String): Observable<Boolean> {
        // Passes praiseLoadDirection, so init should have run before any sync.
        return WRKotlinService.of(SingleReviewService::class.java).syncReviewByReviewId(reviewId, praiseLoadDirection)
    }

    private var syncReviewSubscription: Subscription? = null
    fun syncReview(reviewId: String) {
        // Ids beginning with "Review" are never sent; the method returns without loading or
        // posting anything.
        if (reviewId.startsWith("Review")) return
        syncReviewSubscription = NetworkUtil.checkNetWork(syncReviewNetWork(reviewId))
            .subscribeOn(WRSchedulers.background())
            .subscribe({
                isNetworkBack = true
                // Only a true result reloads from the store; on false nothing is posted.
                if (it) {
                    loadLocalReview(reviewId)
                }
            }) { err ->
                WRLog.log(Log.ERROR, loggerTag, "onErrorReceive", err)


                // A failed connectivity check falls back to the stored copy and leaves
                // isNetworkBack false. Passing true makes a missing stored copy show as an error.
                if ("check network fail" == err.message) {
                    updateRequestFor(1)
                    loadLocalReview(reviewId, true)
                    return@subscribe
                }

                isNetworkBack = true

                // Once alreadyDeleted is set, any later sync failure also takes this branch, so
                // code -2031 only has to arrive once. The local copy is deleted and a null review
                // is posted, which the snapshot marks as deleted.
                if (alreadyDeleted ||
                    (err is HttpException &&
                            err.errorCode == -2031)
                ) {
                    alreadyDeleted = true
                    deleteLocalReview()
                    updateRequestFor(1)
                    postReviewInfo(null)
                } else {
                    if (err is HttpException &&
                        err.errorCode == -2533
                    ) {
                        isSoldOut = true
                        // bookId is left at its default, so only the review is marked and the
                        // book's sold-out state is not touched.
                        markMPReviewAsSoldOut(reviewId)
                        updateRequestFor(1)
                        postReviewInfo(null)
                    } else {
                        updateRequestFor(1)
                        postReviewInfo(isError = true)
                    }
                }
            }
    }

    /**
     * 标记为已删除
     */
    @Volatile
    protected var alreadyDeleted = false


    /**
     * Must run before syncReview and loadLikes, which both pass this direction to the service.
     */
    fun init(praiseLoadDirection: Boolean) {
        this.praiseLoadDirection = praiseLoadDirection
    }

    var praiseLoadDirection = false
        private set

    /**
     * 对评论进行点赞
     */
    fun doLikeComment(review: ReviewWithExtra, commentId: String, view: View?) {
        // Looks the id up in both the regular and the hot list, since the same comment can sit in
        // each.
        var currentComment: Comment? = null
        for (comment in review.comments) {
            if (comment.commentId == commentId) {
                currentComment = comment
                break
            }
        }
        var houstCurrentComment: Comment? = null
        review.hotComments?.let {
            for (comment in it) {
                if (comment.commentId == commentId) {
                    houstCurrentComment = comment
                    break
                }
            }
        }

        // When the comment is in both lists, only the regular entry goes through likeComment; its
        // isLike and likesCount are then copied onto the hot entry so both rows show the same
        // state.
        if (currentComment != null && houstCurrentComment != null) {
            addSubscription(likeComment(currentComment, view))
            houstCurrentComment?.isLike = currentComment.isLike
            houstCurrentComment?.likesCount = currentComment.likesCount
            updateRequestFor(2)
            postReviewInfo(review)
        } else {
            // Otherwise whichever entry was found is liked. If the id is in neither list, nothing
            // is sent or posted.
            val comment = currentComment ?: houstCurrentComment
            if (comment != null) {
                addSubscription(likeComment(comment, view))
                updateRequestFor(2)
                postReviewInfo(review)
            }
        }
    }

    /**
     * 加载评论
     * 主线程调用时自动转到子线程处理
     * isAfterNetWork: 是否是网络拉取数据之后更新数据
     */
    private var loadCommentsSubscription: Subscription? = null
    /**
     * Cancels any pending comment load, so with rapid calls only the last result is posted. On
     * failure the review passed in is posted again with the error flag, keeping what is shown.
     * Uses flag 2.
     */
    fun loadComments(review: ReviewWithExtra, isAfterNetWork: Boolean = false) {
        loadCommentsSubscription?.unsubscribe()
        loadCommentsSubscription = WRKotlinService.of(SingleReviewService::class.java).loadMoreReviewComments(review, isAfterNetWork)
            .subscribeOn(WRSchedulers.background())
            .subscribe({
                updateRequestFor(2)
                postReviewInfo(it)
            }) {
                updateRequestFor(2)
                postReviewInfo(review, true)
            }
    }

    /**
     * 加载点赞
     */
    private var loadLikesSubscription: Subscription? = null
    /**
     * Follows the same pattern as loadComments, but uses flag 4 and also passes
     * praiseLoadDirection.
     */
    fun loadLikes(review: ReviewWithExtra, isAfterNetWork: Boolean = false) {
        loadLikesSubscription?.unsubscribe()
        loadLikesSubscription =
            WRKotlinService.of(SingleReviewService::class.java).loadMoreReviewLikes(review, praiseLoadDirection, isAfterNetWork)
                .subscribeOn(WRSchedulers.background())
                .subscribe({
                    updateRequestFor(4)
                    postReviewInfo(it)
                }) {
                    updateRequestFor(4)
                    postReviewInfo(review, true)
                }
    }

    /**
     * 加载多少人转推了，还有部分转推人
     */
    private var loadRepostSubscription: Subscription? = null
    /**
     * Reads the stored reposters first. Only when repostCount is positive but no reposters are
     * stored does it sync the review and re-read it and its reposters from the store. Example:
     * count 3 with an empty repostBy triggers the sync, while count 0 posts at once. Uses flag 8;
     * a failure posts the given review as an error.
     */
    fun loadRepost(review: ReviewWithExtra) {
        loadRepostSubscription?.unsubscribe()
        loadRepostSubscription = Observable.fromCallable {
            getReposts(review)
        }.flatMap {
            if (it.repostCount > 0 && (it.repostBy == null || it.repostBy.isEmpty())) {
                NetworkUtil.checkNetWork(syncReviewNetWork(it.reviewId).map {
                    getLocalReview(review.reviewId)?.apply {
                        getReposts(this)
                    }
                })
            } else {
                Observable.just(it)
            }
        }.subscribeOn(WRSchedulers.background())
            .subscribe({
                updateRequestFor(8)
                postReviewInfo(it)
            }) {
                updateRequestFor(8)
                postReviewInfo(review, true)
            }
    }

    /**
     * 获取转发信息
     */
    private fun getReposts(review: ReviewWithExtra): ReviewWithExtra {
        // Mutates and returns the same review object, setting repostBy to the stored list in
        // reverse order.
        val repostList =
            WRKotlinService.of(SingleReviewService::class.java).getRepostByReviewId(review.id)
        review.repostBy = repostList.reversed().toMutableList()
        // 读取一次引用内容
        review.refContents
        return review
    }

    /*********************************** UI Interaction methods  */
    fun getCurrentReview(): ReviewWithExtra? {
        // Reflects only dispatched snapshots, so a review passed to postValue is not returned
        // until that post reaches setValue.
        return _reviewLiveData.value?.reviewWithExtra
    }

    /** Property form of [getCurrentReview], as the story-detail fragments read it. */
    val currentReview: ReviewWithExtra?
        @JvmName("currentReview") get() = getCurrentReview()

    /**
     * Runs on the background scheduler without waiting for the result, and failures are only
     * logged. The book is marked sold out only when a non-empty bookId is given.
     */
    protected fun markMPReviewAsSoldOut(reviewId: String, bookId: String = "") {
        Observable.fromCallable {
            WRKotlinService.of(SingleReviewService::class.java).markMPReviewAsSoldOut(reviewId)
            if (bookId.isNotEmpty()) {
                WRKotlinService.of(BookService::class.java).updateBookSoldOut(bookId, BookHelper.BOOK_SOLD_OUT_TYPE_NORMAL)
            }
        }.subscribeOn(WRSchedulers.background()).subscribe({}) { throwable ->
            WRLog.log(Log.ERROR, loggerTag, "markMPReviewAsSoldOut failed", throwable)
        }
    }

    var blinkCommentId: String? = null
    /**
     * Merges the previous RESULT_OK map into the new one without overwriting keys already in
     * result, then sets it synchronously, so it must be called on the main thread. Example: an
     * earlier map with id 7 and type 1, merged into a result holding type 3, gives id 7 with type
     * 3.
     */
    fun setFragmentResult(result: HashMap<String, Any>) {
        val pair = fragmentResultData.value
        if (pair != null && pair.first == Activity.RESULT_OK) {
            pair.second.entries.forEach {
                if (!result.containsKey(it.key)) {
                    result[it.key] = it.value
                }
            }
        }
        _fragmentResultData.value = Pair(Activity.RESULT_OK, result)
    }

    /**
     * 请求书籍相关信息
     */
    val readerTipsLiveData = MutableLiveData<HashMap<String, ReaderTips>>()
    /**
     * Tips are cached per from key. A request is made only when nothing is cached for that key or
     * the cached tips belong to another book. Errors end the stream empty, so a failure leaves the
     * cache as it was.
     */
    fun syncReaderTips(bookId: String, from: String) {
        val tips = readerTipsLiveData.value?.get(from)
        if (tips == null || tips.bookId != bookId) {
            addSubscription(
                WRKotlinService.of(BookService::class.java).syncReaderTips(bookId, from)
                    .onErrorResumeNext(Observable.empty())
                    .subscribeOn(WRSchedulers.background())
                    .subscribe {
                        var readerTipsMap = readerTipsLiveData.value
                        if (readerTipsMap == null) {
                            readerTipsMap = hashMapOf()
                        }
                        // Stamps the requested bookId so the cache check above can match these
                        // tips on the next call.
                        it.bookId = bookId
                        readerTipsMap[from] = it
                        readerTipsLiveData.postValue(readerTipsMap)
                    }
            )

        }
    }

    var commentIdLevel1 = ""
    var commentIdLevel2 = ""
    var hasBlinkPraise = false
    var blinkPraiseUserVid: String? = null
    var shouldScrollToBottomAddComment = false


    /**
     * Holds the accumulated request bits; updateRequestFor only ever ORs bits in.
     */
    @Volatile
    private var nextRequestFor = 0

    /**
     * requestFor 按位标记：1 书评，2 评论，4 点赞，8 转推，0x10 滚到底部，32 书评更新
     */
    private fun updateRequestFor(requestFor: Int) {
        // Example: after construction, the first call with exactly 2 gives 2 or 0x10 = 0x12,
        // asking the view to scroll to the bottom. The one-shot flag is then cleared, so later
        // comment updates add only 2. Other flags never add 0x10.
        var finalRequestFor = requestFor
        if (shouldAndScrollREQUESTForComment &&
            finalRequestFor == 2) {
            shouldAndScrollREQUESTForComment = false
            finalRequestFor = finalRequestFor or 0x10
        }
        nextRequestFor = finalRequestFor or nextRequestFor
    }

    fun cancelRequestFor(requestFor: Int) {
        _reviewLiveData.value?.apply {
            this.requestFor = this.requestFor or requestFor.inv()
        }
        nextRequestFor = requestFor.inv() or nextRequestFor
    }

    /**
     * Armed in init, so only the first comment update after construction requests the scroll.
     */
    private var shouldAndScrollREQUESTForComment = false

    /**
     * 评论时是否同时发布引用书评
     */
    @Volatile
    var isCommentWithRepostCheck = false

    /**
     * Snapshot handed to the observer. The requestFor given at construction is replaced by the
     * LiveData's setValue override.
     */
    class ReviewInfo(
        val reviewWithExtra: ReviewWithExtra?,
        val alreadyDeleted: Boolean = false,
        val isSoldOut: Boolean = false,
        val isError: Boolean = false,
        val isAfterNetWork: Boolean = false,
        var requestFor: Int = 0    // 处理哪一个事件，用于标识显示变化
    )

    /**
     * 将上述数据通过LiveData方式传递出去
     */
    private fun postReviewInfo(
        review: ReviewWithExtra? = _reviewLiveData.value?.reviewWithExtra,
        // 请求是否失败，用于显示
        isError: Boolean = false,
        // 有可能使用子线程postValue也有可能用主线程setValue
        setIfOnMainThread: Boolean = false
    ) {
        /**
         * The deleted, sold-out and network flags are copied from the fields at call time, so each
         * snapshot shows their state when it was posted.
         */
        val reviewInfo = ReviewInfo(
            review,
            alreadyDeleted,
            isSoldOut,
            isError,
            isNetworkBack,
            0
        )
        /**
         * setValue is used only when on the main thread and asked for, which dispatches at once.
         * Otherwise postValue delivers later on the main thread, and several posts made before
         * then collapse into the last one.
         */
        if (Threads.isOnMainThread() && setIfOnMainThread) {
            _reviewLiveData.value = reviewInfo
        } else {
            _reviewLiveData.postValue(reviewInfo)
        }
    }


    override fun afterCommentReview(review: Review, comment: Comment, repost: Boolean) {
        comment.isDetailList = true
        addSubscription(doComment(review, comment, repost = repost))
        val dataMap = hashMapOf<String, Any>(
            "return_modify_review_id" to review.id,
            "return_data_change_type" to ReviewDetailDataChangeType.CommentReview.ordinal
        )
        _fragmentResultData.postValue(Pair(Activity.RESULT_OK, dataMap))
        updateRequestFor(2)
        // Only a ReviewWithExtra is posted; other Review types still have the comment sent and
        // reported.
        if (review is ReviewWithExtra) {
            postReviewInfo(review)
        }
        Toasts.s("评论成功")
    }

    override fun afterLikeReview(review: Review, fromOldToNew: Boolean, likeView: View?) {
        addSubscription(doLike(review, likeView))
        val dataMap = hashMapOf<String, Any>(
            "return_modify_review_id" to review.id,
            "return_modify_like_result" to review.isLike,
            "return_data_change_type" to ReviewDetailDataChangeType.LikeReview.ordinal
        )
        _fragmentResultData.postValue(Pair(Activity.RESULT_OK, dataMap))
        updateRequestFor(4)
        // The cast assumes a ReviewWithExtra; any other Review type throws here, after the like
        // has already been sent and reported.
        postReviewInfo(review as ReviewWithExtra)
    }

    override fun localReviewAdd(review: Review, requestId: String?) {
        // Reacts only to reviews added with this instance's loggerTag as request id, which
        // onDoComment passes for quote reviews; all other additions are ignored.
        if (requestId == loggerTag) {
            //仅仅刷新refContents的数据即可
            getCurrentReview()?.refContents = null
        } else {
            return
        }
        refreshRefContentSubscription?.unsubscribe()
        // refContents is set to null and then read again on the background scheduler before the
        // review is posted with flag 8; errors end the stream silently.
        refreshRefContentSubscription = Observable.just(getCurrentReview()).map {
            it?.refContents
            it
        }.subscribeOn(WRSchedulers.background())
            .onErrorResumeNext { Observable.empty() }
            .subscribe({
                updateRequestFor(8)
                postReviewInfo(it)
            }, {},{})
    }


    override fun networkCommentAdd(oldCommentId: String, comment: Comment) {
        // If a comment with the new id is already present, the review is only posted again.
        // Otherwise the entry with oldCommentId is replaced in place; for example, an entry with
        // id "tmp1" becomes the new comment when oldCommentId is "tmp1". If neither id matches,
        // nothing is posted.
        var changed = getCurrentReview()?.comments?.find { it.commentId == comment.commentId } != null
        if (!changed) {
            // 用新评论替换掉旧id的评论
            getCurrentReview()?.comments?.let { comments ->
                val iterator = comments.listIterator()
                while (iterator.hasNext()) {
                    var item = iterator.next()
                    if (item.commentId == oldCommentId) {
                        item = comment
                        changed = true
                    }
                    // set runs for every element and writes unchanged items back as they were, so
                    // only the matched slot changes.
                    iterator.set(item)
                }
            }
        }
        if (!changed) {
            return
        }

        updateRequestFor(2)
        postReviewInfo(getCurrentReview())
    }

    private var refreshRefContentSubscription: Subscription? = null

    override fun networkReviewAdd(oldReviewId: String, review: Review, requestId: String?) {
        // Handles only quote reviews started by this instance, recognized by loggerTag as the
        // request id.
        if (requestId == loggerTag) {
            var refContent: RefContent? = null
            val refContentList = getCurrentReview()?.refContents
            if (refContentList != null) {
                for (refContent1 in refContentList) {
                    if (refContent1.reviewId == oldReviewId ||
                        refContent1.reviewId == review.reviewId
                    ) {
                        refContent = refContent1
                        break
                    }
                }
            }

            // A reference that matches by the old or the new id gets the new id in place, without
            // a post. Only when none matches are the reference contents cleared, read again in the
            // background and posted with flag 8.
            if (refContent != null) {
                refContent.reviewId = review.reviewId
            } else {
                getCurrentReview()?.refContents = null
                refreshRefContentSubscription?.unsubscribe()
                refreshRefContentSubscription = Observable.just(getCurrentReview()).map {
                    it?.refContents
                    it
                }.subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext { Observable.empty() }
                    .subscribe({
                        updateRequestFor(8)
                        postReviewInfo(it)
                    }, {},{})
            }
        }
    }

    fun notifyReviewChanged(review: ReviewWithExtra) {
        updateRequestFor(1)
        // Passes setIfOnMainThread, so a call on the main thread dispatches at once with flag 1.
        postReviewInfo(review, false, true)
    }

    fun notifyReviewUpdated(review: ReviewWithExtra, from: Int) {
        val currentReview = getCurrentReview()
        // Posts with flag 32 only when no review is shown yet or the given one equals the shown
        // one; updates for another review are dropped.
        if (currentReview == null || currentReview == review) {
            updateRequestFor(32)
            postReviewInfo(review)
        }
    }

    override fun onDoComment(review: Review, comment: Comment, repost: Boolean) {
        // The quote review uses the comment text and references this review. Its original id is
        // originalReviewId, or refReviewId when that is blank, or is not set when both are blank.
        // The book id falls back to empty. loggerTag is the request id, so localReviewAdd and
        // networkReviewAdd recognize the result.
        if (isCommentWithRepostCheck) {
            WRKotlinService.of(SingleReviewService::class.java)
                .addQuoteReview(
                    AddReviewBuilder()
                        .setBookId(review.book?.bookId ?: "")
                        .setContent(comment.content)
                        .setRefReviewId(review.reviewId)
                        .also {
                            if (!review.originalReviewId.isNullOrBlank()) {
                                it.setOriginalReviewId(review.originalReviewId)
                            } else if (!review.refReviewId.isNullOrBlank()) {
                                it.setOriginalReviewId(review.refReviewId)
                            }
                        }, loggerTag
                )
        }
    }

    /**
     * Open so subclasses can extend it. Reports the repost change with the RepostReview ordinal,
     * posts with flag 8 and picks the toast from isReposted.
     */
    open fun afterRepostReview(review: ReviewWithExtra) {
        val dataMap = hashMapOf<String, Any>(
            "return_modify_review_id" to review.id,
            "return_data_change_type" to ReviewDetailDataChangeType.RepostReview.ordinal
        )
        _fragmentResultData.postValue(Pair(Activity.RESULT_OK, dataMap))
        updateRequestFor(8)
        postReviewInfo(review)
        if (review.isReposted) {
            Toasts.s("转推成功")
        } else {
            Toasts.s("成功取消转推")
        }
    }

    /**
     * Flips the repost state and updates the reposter list and count before any request is made.
     * Example: undoing a repost with count 0 gives max(-1, 0) = 0. remove depends on User
     * equality. Request errors are swallowed and the local change stays, and afterRepostReview
     * runs without waiting for the request.
     */
    fun toggleRepostDirectly(currentAuthor: User) {
        val review = getCurrentReview() ?: return
        val currentTime = System.currentTimeMillis()
        val repost = !review.isReposted
        var repostBy = review.repostBy
        if (repostBy == null) {
            repostBy = ArrayList()
        }
        if (repost) {
            repostBy.add(currentAuthor)
            review.repostCount = review.repostCount + 1
        } else {
            repostBy.remove(currentAuthor)
            review.repostCount = max(review.repostCount - 1, 0)
        }

        review.repostBy = repostBy
        review.isReposted = repost

        Observable.fromCallable {
            WRKotlinService.of(SingleReviewService::class.java).repostReview(review, repost)
        }.subscribeOn(WRSchedulers.background())
            .onErrorResumeNext(Observable.empty())
            .subscribe()
        afterRepostReview(review)
    }

    /**
     * Replaced by every loadLocalReview call, which cancels the one before it.
     */
    @Volatile
    private var loadReviewSubscription: Subscription? = null

    /**
     * Cancels every load held in its own field and unbinds from Watchers, pairing with the bind in
     * init.
     */
    override fun onCleared() {
        super.onCleared()
        loadReviewSubscription?.unsubscribe()
        syncReviewSubscription?.unsubscribe()
        loadCommentsSubscription?.unsubscribe()
        loadLikesSubscription?.unsubscribe()
        loadRepostSubscription?.unsubscribe()
        refreshRefContentSubscription?.unsubscribe()
        Watchers.unbind(this)
    }


    /**
     * Binding lets watcher callbacks such as localReviewAdd and networkReviewAdd reach this
     * instance; the one-shot scroll flag is armed here.
     */
    init {
        Watchers.bind(this)
        shouldAndScrollREQUESTForComment = true
    }
}
