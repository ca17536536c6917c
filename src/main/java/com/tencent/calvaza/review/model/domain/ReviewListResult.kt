package com.tencent.calvaza.review.model.domain

import com.tencent.calvaza.model.domain.Review
import java.util.ArrayList

class ReviewListResult {
    var totalCount: Int = 0
    var firstReviewId: String? = null
    var reviewList: ArrayList<Review>? = null
    var isDataChanged: Boolean = false
    var isNewData: Boolean = false
    var isNetworkError: Boolean = false

    companion object {
        /**
         * Both factories leave totalCount 0 and reviewList null. Only the network variant sets
         * isNetworkError.
         */
        fun createErrorResult(): ReviewListResult {
            val errorResult = ReviewListResult()
            errorResult.isDataChanged = false
            return errorResult
        }

        fun createNetworkErrorResult(): ReviewListResult {
            val errorResult = ReviewListResult()
            errorResult.isDataChanged = false
            errorResult.isNetworkError = true
            return errorResult
        }
    }
}
