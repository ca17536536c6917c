/*
 * Key-value action that inserts a newly saved comment's id into both of a review's comment id
 * lists, then calls update(). A comment with a blank toCommentId goes to the front. A reply goes
 * right after the comment it answers, or to the front when that comment is not in the list.
 */
package com.tencent.calvaza.singlereviewservice.model

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.generate.KVReviewRelatedFactor
import com.tencent.calvaza.model.domain.Comment

/**
 * @Description: 保存评论时将评论插入评论列表，回复插在被回复的评论之后
 */
private class SaveCommentReviewAction(private val comment: Comment) : Function2<KVReviewRelatedFactor, SimpleWriteBatch, Unit> {

    override fun invoke(domain: KVReviewRelatedFactor, batch: SimpleWriteBatch) {
        domain.comments = domain.comments.also {
            if (comment.toCommentId.isNullOrBlank()){
                it.add(0, comment.commentId!!)
            } else {
                it.indexOf(comment.toCommentId!!).also { index ->
                    if (index >= 0) {
                        // Example: in [a, b, c], a reply to b finds index 1 and is inserted at 2,
                        // giving [a, b, new, c].
                        it.add(index + 1, comment.commentId!!)
                    } else {
                        it.add(0, comment.commentId!!)
                    }
                }
            }
        }
        domain.commentsForList = domain.commentsForList.also {
            // indexOf runs before the blank check, so a null toCommentId is looked up too; the
            // condition below then sends it to the front.
            it.indexOf(comment.toCommentId).also { index ->
                if (comment.toCommentId.isNullOrBlank() || index < 0) {
                    it.add(0, comment.commentId!!)
                } else {
                    it.add(index + 1, comment.commentId!!)
                }
            }
        }
        domain.update()
    }

}
