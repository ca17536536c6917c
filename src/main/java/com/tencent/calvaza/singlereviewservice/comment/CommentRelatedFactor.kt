/*
 * A key-value record of per-comment counts, drafts and up to two ancestor ids. Its key is a kind
 * prefix plus an id, and it is built only through the companion factories.
 */
package com.tencent.calvaza.singlereviewservice.comment

import com.tencent.calvaza.kvDomain.generate.KVCommentRelatedFactor
import kotlin.math.max

class CommentRelatedFactor private constructor(key: String) : KVCommentRelatedFactor(key) {

    val totalCount get() = count + draftCount

    /**
     * Clamps negative values to zero, so decrementing at zero keeps zero.
     */
    fun setDraftTotalCount(value: Int) {
        draftCount =  max(value, 0)
    }

    /**
     * Counts filled parent slots from slot 0 and stops at the first empty one, so [A, B] gives 2,
     * [A, empty] gives 1, and the result never exceeds MAX_LEVEL.
     */
    val level get() = run {
        var level = 0
        while (level < MAX_LEVEL) {
            if (getParentId(level).isEmpty()) {
                break
            }
            level += 1
        }
        level
    }

    fun getParentId(level: Int) : String = when(level) {
        0 -> parentComment0
        1 -> parentComment1
        else -> throw IndexOutOfBoundsException("level > 1")
    }

    /**
     * Slots other than 0 and 1 are ignored here, while getParentId throws for them.
     */
    fun setParentId(level: Int, value: String) {
        when (level) {
            0 -> parentComment0 = value
            1 -> parentComment1 = value
        }
    }

    companion object {
        const val MAX_LEVEL = 2

        fun createByReview(reviewId: String) = CommentRelatedFactor("review:$reviewId")

        fun createByComment(commentId: String) = CommentRelatedFactor("comment:$commentId")

        fun createByBookListComment(commentId: String) = CommentRelatedFactor("bookListComment:$commentId")

        fun createByBookList(bookListId: String) = CommentRelatedFactor("bookList:$bookListId")
    }
}
