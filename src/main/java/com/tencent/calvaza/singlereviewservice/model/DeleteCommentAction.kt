/*
 * Key-value update action that drops a deleted comment's id from both of a review's comment id
 * lists and then calls update(); the write batch argument is unused.
 */
package com.tencent.calvaza.singlereviewservice.model

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.generate.KVReviewRelatedFactor
import com.tencent.calvaza.model.domain.Comment

/**
 * @Description: 评论删除后从评论列表中移除该评论
 */
private class DeleteCommentAction(private val comment: Comment) : Function2<KVReviewRelatedFactor, SimpleWriteBatch, Unit> {

    override fun invoke(domain: KVReviewRelatedFactor, batch: SimpleWriteBatch) {
        // remove() does nothing when the id is absent, so repeating the delete leaves the lists
        // unchanged.
        domain.comments = domain.comments.also { it.remove(comment.commentId) }
        domain.commentsForList = domain.commentsForList.also { it.remove(comment.commentId) }
        domain.update()
    }

}
