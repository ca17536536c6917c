/*
 * Supplies one comment's reply thread at level 1 as a CommentParent, passing every load to
 * CommentService keyed by commentId. initList either opens the first page or, when findCommentId
 * is set, searches for that comment (and for findSubCommentId beneath it if given) and marks the
 * hit as selected. loadHeader fetches the parent comment itself. No jump or location parent is
 * offered from this level.
 */
package com.tencent.calvaza.ds.read.comment

import com.tencent.calvaza.ds.read.comment.service.CommentService
import com.tencent.calvaza.ds.read.comment.service.selectAsDomain
import com.tencent.calvaza.ds.read.comment.vm.CommentDomainHolder
import com.tencent.calvaza.ds.read.comment.vm.CommentList
import com.tencent.calvaza.ds.read.comment.vm.InitListResult
import com.tencent.calvaza.ds.read.comment.vm.SubCommentList

class SubCommentParent(
    private val service: CommentService,
    override val authorName: String,
    private val self: Boolean,
    val commentId: String,
    val findCommentId: String? = null,
    val findSubCommentId: String? = null,
) : CommentParent {

    override val commentType: CommentType = service.type
    override val hostId: String = service.hostId
    override val minJumpCount: Int = Int.MAX_VALUE
    override val level: Int = 1

    override fun isSelf(): Boolean {
        return self
    }

    override suspend fun initList(): InitListResult {
        if (findCommentId == null) {
            return InitListResult(
                commentList = service.initList(commentId),
                selectCommentId = null,
            )
        } else {
            val result = if (findSubCommentId == null) {
                service.findComment(commentId, findCommentId)
            } else {
                service.findDoubleLevelSubComment(commentId, findCommentId, findSubCommentId)
            }
            return InitListResult(
                commentList = result.commentList,
                selectCommentId = if (result.found) (findSubCommentId ?: findCommentId) else null
            )
        }
    }

    override suspend fun loadHeader(): Pair<CommentDomainHolder, Int>? {
        // If the comment is not found locally, the null holder makes loadHeader return null.
        val header = selectAsDomain(service.type, commentId)
        return header?.let {
            it to -1
        }
    }

    override suspend fun moreList(offset: Int): CommentList? {
        return service.loadMoreList(commentId, offset)
    }

    /**
     * This commentId parameter shadows the property, so paging follows the caller's comment rather
     * than this parent's.
     */
    override suspend fun moreSubList(commentId: String, offset: Int): SubCommentList? {
        return service.loadMoreSubComments(commentId, offset)
    }

    /**
     * Always null, whatever the arguments, so no deeper parent can be opened from here.
     */
    override fun getSubJumpParent(commentId: String, authorName: String): CommentParent? = null

    override fun getSubLocationParent(): CommentParent? = null

    override fun parentCommentId(): String = commentId

    override fun toString(): String {
        return "SubCommentParent(service=$service, authorName='$authorName', isSelf=${isSelf()}, commentId='$commentId', findCommentId=$findCommentId, findSubCommentId=$findSubCommentId, minJumpCount=$minJumpCount, level=$level)"
    }


}
