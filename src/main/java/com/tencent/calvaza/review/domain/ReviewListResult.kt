/*
 * Bundles reviews with a total count and status flags; the companion factories build failure
 * results whose review list stays null.
 */
package com.tencent.calvaza.review.domain

import com.tencent.calvaza.model.domain.Review

/** 获取点评回调  */
class ReviewListResult {
    var firstReviewId: String? = null
    /** 是否全部更新了数据  */
    var isNewData: Boolean = false
    /** 数据是否有变化  */
    var isDataChanged: Boolean = false
    /** 是否网络错误 */
    var isNetworkError: Boolean = false
    var reviewList: ArrayList<Review>? = null
    var totalCount: Int = 0

    companion object {
        fun createErrorResult(): ReviewListResult {
            val result = ReviewListResult()
            result.isDataChanged = (false)
            return result
        }

        /**
         * Only this factory sets isNetworkError, which lets callers tell network failures apart
         * from results made by createErrorResult.
         */
        fun createNetworkErrorResult(): ReviewListResult {
            val result = ReviewListResult()
            result.isDataChanged = (false)
            result.isNetworkError = (true)
            return result
        }
    }
}
