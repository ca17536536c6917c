package com.tencent.calvaza.osslog.define

/**
 * 图书点评日志
 */
class OSSLOG_NewBookReview : OSSLOG_NewClickStream() {
    init {
        // Every instance fixes data_type; all other fields come from OSSLOG_NewClickStream.
        data_type = mNewBookReviewDataType
    }

    companion object {
        private const val mNewBookReviewDataType = "BookReview"
    }
}
