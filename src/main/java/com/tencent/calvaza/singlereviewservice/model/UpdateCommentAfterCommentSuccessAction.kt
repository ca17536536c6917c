/*
 * Once a comment has been posted, replaces oldCommentId with the comment's final id in both
 * comments and commentsForList. The replacement keeps each entry's position, and update() then
 * persists the record. The SimpleWriteBatch argument is not used.
 */
package com.tencent.calvaza.singlereviewservice.model

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.generate.KVReviewRelatedFactor
import com.tencent.calvaza.model.domain.Comment

private class UpdateCommentAfterCommentSuccessAction (private val oldCommentId: String,
                                             private val comment: Comment) : (KVReviewRelatedFactor, SimpleWriteBatch) -> Unit {
    override fun invoke(kvReviewRelatedFactor: KVReviewRelatedFactor, _unused: SimpleWriteBatch) {
        val comments = kvReviewRelatedFactor.comments
        val indexOf = comments.indexOf(oldCommentId)
        // If oldCommentId is absent, the list stays as it was, yet it is still assigned back and
        // update() still runs.
        if (indexOf >= 0) {
            // commentId!! throws NullPointerException when the comment has no id, but only when
            // the old id was found.
            comments[indexOf] = comment.commentId!!
        }
        kvReviewRelatedFactor.comments = comments

        val commentsForList = kvReviewRelatedFactor.commentsForList
        val indexOfForList = commentsForList.indexOf(oldCommentId)
        if (indexOfForList >= 0) {
            commentsForList[indexOfForList] = comment.commentId!!
        }
        kvReviewRelatedFactor.commentsForList = commentsForList
        kvReviewRelatedFactor.update()
    }

}
