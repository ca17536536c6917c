/*
 * Models the expandable row under a comment that counts how many times it has been unfolded.
 * Equality and hashing use only commentId, unfoldCount and isJump. incUnfoldCount returns a new
 * instance instead of mutating this one, so the old and new rows compare unequal.
 */
package com.tencent.calvaza.singlereviewservice.comment

class MoreCommentViewModule(val commentId: String, val authorName: String, val unfoldCount: Int, val isJump: Boolean) : CommentViewModule() {
    var isListTail = false

    override fun id(): Long {
        // Shifts the Int hash up by 2^34, so every result lies above Int.MAX_VALUE; for example, a
        // hash of 0 gives 17179869184.
        return commentId.hashCode().toLong() + (1L shl 34)
    }

    override fun type(): Int {
        return 5
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false

        other as MoreCommentViewModule

        if (commentId != other.commentId) return false
        if (unfoldCount != other.unfoldCount) return false
        if (isJump != other.isJump) return false

        return true
    }

    override fun hashCode(): Int {
        var result = commentId.hashCode()
        result = 31 * result + unfoldCount
        result = 31 * result + isJump.hashCode()
        return result
    }

    fun incUnfoldCount(): MoreCommentViewModule {
        // position and isListTail are not constructor parameters, so they are copied by hand;
        // without this, the copy would lose them.
        return MoreCommentViewModule(commentId, authorName, unfoldCount + 1 , isJump)
                .also {
                    it.position = position
                    it.isListTail = isListTail
                }
    }

    override fun defHeightInDp() = 44
}
