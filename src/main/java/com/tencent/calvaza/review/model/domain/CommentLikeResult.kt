/*
 * Extends BooleanResult with the like count returned by the comment-like call.
 */
package com.tencent.calvaza.review.model.domain

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult

/**
 * 评论点赞 API 的结果
 */
class CommentLikeResult: BooleanResult() {
    var likesCount: Int = 0
}
