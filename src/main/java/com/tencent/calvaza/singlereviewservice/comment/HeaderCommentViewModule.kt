/*
 * Header row of type 6 with a fixed id and divider alignment 0, built without a parent id.
 */
package com.tencent.calvaza.singlereviewservice.comment

import com.tencent.calvaza.singlereviewservice.domain.BaseCommentDomainHolder

class HeaderCommentViewModule(domain: BaseCommentDomainHolder, level: Int) : NormalCommentViewModule(domain, level, false, null) {
    override fun type(): Int = 6

    override fun id(): Long = 30064771074L

    override fun dividerAlignType(): Int = 0
}
