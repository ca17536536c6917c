/*
 * Removes one comment's id from a review's key-value record, from both the full comment list and
 * the list-display list, and stages the changed record in a write batch supplied by the caller.
 */
package com.tencent.calvaza.review.model

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.generate.KVReviewRelatedFactor
import com.tencent.calvaza.model.domain.Comment

internal class DeleteCommentBatch(private val comment: Comment) : (KVReviewRelatedFactor, SimpleWriteBatch) -> Unit {

    override fun invoke(commentFactor: KVReviewRelatedFactor, batch: SimpleWriteBatch) {
        val comments = commentFactor.comments
        // If the id is not in a list, that list is left unchanged.
        comments.remove(comment.commentId)
        commentFactor.comments = comments

        val commentsForList = commentFactor.commentsForList
        commentsForList.remove(comment.commentId)
        commentFactor.commentsForList = commentsForList
        // The record is only added to the caller's batch here, so both list removals are written
        // together when the batch is written.
        commentFactor.update(batch)
    }

}
