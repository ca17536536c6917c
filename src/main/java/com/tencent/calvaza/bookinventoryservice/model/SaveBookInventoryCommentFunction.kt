/*
 * Inserts a comment's id into an inventory's key-value comment list and saves the list. A reply
 * goes directly after the comment it answers; anything else goes to the front.
 */
package com.tencent.calvaza.bookinventoryservice.model

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.generate.KVInventoryCommentFactor
import com.tencent.calvaza.model.domain.BookInventoryComment

internal class SaveBookInventoryCommentFunction(private val bookInventoryComment: BookInventoryComment) : Function2<KVInventoryCommentFactor, SimpleWriteBatch, Unit> {
    override fun invoke(kvInventoryCommentFactor: KVInventoryCommentFactor, batch: SimpleWriteBatch) {
        val comments = kvInventoryCommentFactor.comments
        val correspondingTo = bookInventoryComment.toCommentId
        val indexOf = comments.indexOf(correspondingTo)

        // For example, [a, b, c] with a reply r to b becomes [a, b, r, c]. A blank toCommentId, or
        // one not in the list, gives [r, a, b, c].
        if (correspondingTo != null && !correspondingTo.isBlank() && indexOf>= 0) {
            comments.add(indexOf+1, bookInventoryComment.commentId!!)
        } else {
            comments.add(0, bookInventoryComment.commentId!!)
        }
        kvInventoryCommentFactor.comments = comments
        kvInventoryCommentFactor.update()
    }
}
