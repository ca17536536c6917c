/*
 * A section-title row of view type 1 and default height 36dp, whose id tells the hot title from
 * the other one.
 */
package com.tencent.calvaza.singlereviewservice.comment

class TitleCommentViewModule(val isHot: Boolean): CommentViewModule(null) {

    override fun type(): Int {
        return 1
    }

    override fun defHeightInDp(): Int {
        return 36
    }

    override fun id(): Long {
        return (6L shl Int.SIZE_BITS.toInt()) + if (isHot) 0 else 1
    }

}
