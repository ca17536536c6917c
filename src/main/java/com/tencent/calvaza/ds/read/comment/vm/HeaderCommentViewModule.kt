/*
 * A header row built on the normal comment module, with no parent and a fixed type, divider
 * alignment and id.
 */
package com.tencent.calvaza.ds.read.comment.vm

class HeaderCommentViewModule(
    domain: CommentDomainHolder,
) : NormalCommentViewModule(domain, false, null) {
    override fun type(): Int {
        return 6
    }

    override fun dividerAlignType(): Int {
        return 0
    }

    override fun id(): Long {
        return 30064771074L
    }
}
