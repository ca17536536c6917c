/*
 * Adapts the single-review service to the comment domain interface, so that review comments can be
 * read, liked, deleted, sent and paged. Every call goes through the one SingleReviewService
 * instance held by this object. Reads, deletes and parsing run on the caller's thread. Like and
 * send move their work onto the background scheduler, and loadList returns a deferred network
 * Observable whose results are wrapped in ReviewCommentResultHolder.
 */
package com.tencent.calvaza.singlereviewservice.comment

import android.content.Context
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkException
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.singlereviewservice.domain.BaseCommentContent
import com.tencent.calvaza.singlereviewservice.domain.BaseCommentDomainHolder
import com.tencent.calvaza.singlereviewservice.domain.CommentDomainHolder
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.util.WRLog
import rx.Observable
import rx.Subscription

object ReviewCommentDomainService : CommentDomainService {

    private val reviewService: SingleReviewService = WRKotlinService.of(SingleReviewService::class.java)

    override fun isOffline(commentId: String): Boolean {
        return reviewService.isOfflineComment(commentId)
    }

    override fun isHostLocal(hostId: String): Boolean {
        return reviewService.isLocalReview(hostId)
    }

    /**
     * A non-null commentId wins: ("r1", "c9") gives a factor for comment c9, and ("r1", null)
     * gives one for review r1.
     */
    override fun hostFactor(hostId: String, commentId: String?): CommentRelatedFactor {
        return commentId?.let {
            factor(it)
        } ?: CommentRelatedFactor.createByReview(hostId)
    }

    override fun factor(commentId: String): CommentRelatedFactor {
        return CommentRelatedFactor.createByComment(commentId)
    }

    override fun updateCommentCount(hostId: String, count: Int) {
    }

    override fun accuse(context: Context?, hostId: String, commentId: String, block: Boolean):
            Subscription {
        return Observable.just(true).subscribe()
    }

    override fun like(commentId: String, isLike: Boolean) {
        // Fire and forget: the caller gets no result or error, and the like is applied after this
        // method returns.
        WRSchedulers.background.execute {
            reviewService.likeComment(commentId, isLike)
        }
    }

    override fun delete(commentId: String) {
        // An id with no stored comment makes delete a silent no-op.
        val comment = reviewService.getCommentById(commentId) ?: return
        reviewService.deleteComment(comment)
    }

    override fun load(commentId: String): BaseCommentDomainHolder? {
        // Returns null when no comment with this id is stored, instead of throwing.
        return reviewService.getCommentById(commentId)?.let {
            CommentDomainHolder(it)
        }
    }

    override fun send(hostId: String, parentCommentId: String?, content: String) {
        // The whole chain, including the database lookups, runs on the background scheduler, and
        // the Subscription is not kept, so the send cannot be cancelled.
        Observable.just(hostId)
                .subscribeOn(WRSchedulers.background())
                .map {
                    reviewService.getReview(it)
                }.doOnNext {r ->
                    r ?: return@doOnNext
                    // The empty object body compiles only because ReviewCommentAction supplies
                    // comment itself, so the posting logic lives in the interface.
                    object : ReviewCommentAction {

                    }.comment(
                            r, parentCommentId?.let { reviewService.getCommentById(it) }, content
                    )
                }.subscribe({
                    WRLog.log(3, "CommentDomainService",
                            "send: review comment over $hostId $parentCommentId")
                }, {
                    WRLog.log(5, "CommentDomainService",
                            "send: review comment failed $hostId $parentCommentId", it)
                })
    }

    override fun parseDomainAndUpdateDb(content: BaseCommentContent): BaseCommentDomainHolder? {
        // Content that cannot be turned into a comment returns null and leaves the database
        // untouched.
        val comment = content.toComment() ?: return null
        reviewService.updateComment(comment)
        return CommentDomainHolder(comment)
    }

    override fun loadList(hostId: String, commentId: String?,
                          offset: Int?, count: Int?, isExpandAll: Int):
            Observable<CommentResultHolder> {
        // The second argument is always null here, so only hostId, commentId, offset, count and
        // isExpandAll vary.
        return NetworkUtil.checkNetWork(reviewService.CommentLoadMore(
                hostId, null, commentId, offset, count, isExpandAll
        )).observeOn(WRSchedulers.background()).map {
            // A null response becomes a NetworkException, so subscribers see onError instead of a
            // holder around null.
            ReviewCommentResultHolder(it ?: throw NetworkException())
        }
    }
}
