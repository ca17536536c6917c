/*
 * A loading placeholder row for one comment's sub-comments, with view type 3 and an id built from
 * that comment's id.
 */
package com.tencent.calvaza.singlereviewservice.comment

class SubLoadingCommentViewModule(parent: CommentParent,
                                  val commentId: String):
        LoadingCommentViewModule(parent) {

    override fun type(): Int {
        return 3
    }

    override fun id(): Long {
        // A negative hash borrows from the upper bits: hash -1 gives 0x1FFFFFFFF.
        return (2L shl Int.SIZE_BITS.toInt()) + commentId.hashCode()
    }

    override fun toString(): String {
        return "SubLoadingCommentViewModule(commentId='$commentId' : ${super.toString()})"
    }
}
