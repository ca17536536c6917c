/*
 * A row offering to unfold more sub comments of one comment, compared by value including the
 * mutable list tail flag.
 */
package com.tencent.calvaza.ds.read.comment.vm

class MoreCommentViewModule(
    val commentId: String,
    val authorName: String,
    val unfoldCount: Int,
    val isJump: Boolean,
) : CommentViewModule(null) {
    var isListTail = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || MoreCommentViewModule::class != other::class) return false
        other as MoreCommentViewModule
        if (commentId != other.commentId) return false
        if (authorName != other.authorName) return false
        if (unfoldCount != other.unfoldCount) return false
        if (isJump != other.isJump) return false
        if (isListTail != other.isListTail) return false
        return true
    }

    override fun hashCode(): Int {
        var result = commentId.hashCode()
        result = 31 * result + authorName.hashCode()
        result = 31 * result + unfoldCount
        result = 31 * result + isJump.hashCode()
        result = 31 * result + isListTail.hashCode()
        return result
    }

    override fun defHeightInDp(): Int {
        return 44
    }

    override fun type(): Int {
        return 5
    }

    override fun id(): Long {
        // The comment id's hash plus 4 shl 32; a hash of 10 gives 17179869194.
        return commentId.hashCode() + (4L shl 32)
    }

    /**
     * Returns a copy with unfoldCount one higher; position and isListTail are copied by hand
     * because the constructor does not take them, so the new row keeps its place and tail flag.
     */
    fun incUnfoldCount(): MoreCommentViewModule {
        return MoreCommentViewModule(commentId, authorName, unfoldCount + 1, isJump).also {
            it.position = this.position
            it.isListTail = isListTail
        }
    }
}
