/*
 * Inserts a new comment id into a review record's two comment lists, then stages the record in a
 * write batch supplied by the caller.
 */
package com.tencent.calvaza.review.model

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.generate.KVReviewRelatedFactor
import com.tencent.calvaza.model.domain.Comment

internal class SaveCommentReviewUpdate(private val comment: Comment) :
        (KVReviewRelatedFactor, SimpleWriteBatch) -> Unit {
    override fun invoke(commentFactor: KVReviewRelatedFactor, batch: SimpleWriteBatch) {
        val comments = commentFactor.comments
        // A top-level comment goes first. A reply goes right after the comment it answers: for
        // example, [a,b,c] with a reply to b gives [a,b,new,c]. If the target is not found, the
        // reply goes first. A null commentId throws.
        if (comment.toCommentId.isNullOrBlank()) {
            comments.add(0, comment.commentId!!)
        } else {
            val toCommentIndex = comments.indexOf(comment.toCommentId)
            if (toCommentIndex >= 0) {
                comments.add(toCommentIndex + 1, comment.commentId!!)
            } else {
                comments.add(0, comment.commentId!!)
            }
        }
        commentFactor.comments = comments
        val commentsForList = commentFactor.commentsForList
        // The index is looked up before the blank check. For a blank target, the condition below
        // ignores the index.
        val commentIndex = commentsForList.indexOf(comment.toCommentId)
        if (comment.toCommentId.isNullOrBlank() || commentIndex < 0) {
            commentsForList.add(0, comment.commentId!!)
        } else {
            commentsForList.add(commentIndex + 1, comment.commentId!!)
        }
        commentFactor.commentsForList = commentsForList
        commentFactor.update(batch)
    }

}
