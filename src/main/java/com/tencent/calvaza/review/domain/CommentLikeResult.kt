/*
 * Extends BooleanResult with a likesCount that defaults to zero.
 */
package com.tencent.calvaza.review.domain

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult

class CommentLikeResult: BooleanResult() {
    var likesCount: Int = 0
}
