/*
 * Comment parent for the replies under one comment of a review. It takes the comment to open and,
 * optionally, the reply to locate inside it, and passes both to SubCommentParent. Domain work goes
 * through ReviewCommentDomainService, as it does for the top-level review parent.
 */
package com.tencent.calvaza.singlereviewservice.comment

import android.util.Log
import com.tencent.calvaza.util.WRLog

class ReviewSubCommentParent(
        authorName: String,
        hostId: String,
        isSelf: Boolean,
        commentId: String,
        findCommentId: String? = null,
        findSubCommentId: String? = null
):
        SubCommentParent(
                authorName = authorName, hostId = hostId, isSelf = isSelf, commentId = commentId,
                findCommentId = findCommentId, findSubCommentId = findSubCommentId
        ) {

    /**
     * Shares the same domain service object as ReviewCommentParent, so likes, deletes and loads
     * behave the same at both levels.
     */
    override val domainService: CommentDomainService get() {
        return ReviewCommentDomainService
    }

    init {
        WRLog.log(Log.DEBUG, "CommentParent",
                "init: review sub comment parent $findCommentId $findSubCommentId")
    }

    override fun toString(): String {
        return "ReviewSubCommentParent(reviewId='$hostId', commentId='$commentId', " +
                "minJumpCount=" +
                "$minJumpCount, level=$level)"
    }

    override val commentType: Int get() {
        return 0
    }
}
