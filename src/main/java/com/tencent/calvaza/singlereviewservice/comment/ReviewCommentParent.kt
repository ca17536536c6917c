/*
 * Represents a top-level review as a comment parent. It loads the review itself as the header and
 * decides which sub-comment parent to open when the user jumps to a comment or locates a nested
 * one. All comment work goes to ReviewCommentDomainService, with comment type 0.
 */
package com.tencent.calvaza.singlereviewservice.comment

import android.util.Log
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.singlereviewservice.domain.BaseCommentDomainHolder
import com.tencent.calvaza.singlereviewservice.domain.ReviewToCommentDomainHolder
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.util.WRLog
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class ReviewCommentParent(
    authorName: String, hostId: String, isSelf: Boolean,
    findCommentId: String? = null,
    findSubCommentId: String? = null,
    findGrandSubCommentId: String? = null
): HostCommentParent(
    authorName, hostId, isSelf, findCommentId, findSubCommentId, findGrandSubCommentId
) {

    init {
        WRLog.log(Log.DEBUG, "CommentParent",
                "init: review parent $authorName $hostId $isSelf $findCommentId " +
                        "$findSubCommentId, $findGrandSubCommentId")
    }

    override fun loadHeader(): Observable<Pair<BaseCommentDomainHolder, Int>> {
        // fromCallable defers the lookup until subscription. The lookup then runs on the
        // background scheduler, and the result is delivered on the main thread.
        return Observable.fromCallable {
            WRKotlinService.of(SingleReviewService::class.java).getReviewWithoutRelated(hostId)
        }.subscribeOn(WRSchedulers.background()).map<Pair<BaseCommentDomainHolder, Int>> {
            // A missing review is swapped for an empty ReviewWithExtra, so the header always
            // emits. The paired Int is fixed at -1.
            ReviewToCommentDomainHolder(it ?: ReviewWithExtra()) to -1
        }.observeOn(AndroidSchedulers.mainThread())
    }

    override fun getSubJumpParent(commentId: String, authorName: String): CommentParent? {
        // Builds a new parent on each call, which keeps the caller's authorName and isSelf.
        return ReviewSubCommentParent(authorName, hostId, isSelf, commentId)
    }

    override fun getSubLocationParent(): CommentParent? {
        // Both ids are needed. Each find id then moves up one slot in the child: the child opens
        // findCommentId and looks for findSubCommentId, and then for findGrandSubCommentId.
        return if (findCommentId != null && findSubCommentId != null) {
            ReviewSubCommentParent(
                "", hostId, false, findCommentId, findSubCommentId, findGrandSubCommentId
            )
        } else {
            null
        }
    }

    override fun toString(): String {
        return "ReviewCommentParent(reviewId='$hostId', minJumpCount=$minJumpCount, level=" +
                "$level)"
    }

    override val commentType: Int get() {
        return 0
    }

    override val domainService: CommentDomainService get() {
        return ReviewCommentDomainService
    }
}
