/*
 * Mutable comment data for the two sealed subclasses, which turn it into a review Comment or a
 * BookInventoryComment, or into null when required fields are missing.
 */
package com.tencent.calvaza.singlereviewservice.domain

import com.tencent.calvaza.model.domain.BookInventoryComment
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.User

sealed class BaseCommentContent {

    var commentId: String? = null
    var author: User? = null
    var subComments: List<CommentContent>? = null
    var content: String? = null
    /**
     * Seconds: the converters multiply by 1000 to build a Date.
     */
    var createTime : Long = 0
    var replyUser: User? = null
    var likesCount : Int = 0
    var isLike : Boolean = false
    var subCommentsHasMore : Boolean = false
    var subCommentsCount : Int = 0
    var toCommentId : String? = null//回复的那条的ID
    var del : Int = 0
    /**
     * Also seconds, so the default 0 becomes Date(0).
     */
    var top : Long = 0

    abstract fun toComment(): Comment?

    abstract fun toBookListComment(): BookInventoryComment?
}
