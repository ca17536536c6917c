/*
 * Click-stream log item that sets data_type to "BookReview" after the parent constructor runs.
 */
package com.tencent.calvaza.util.log.osslog.define

class OSSLOG_NewBookReview : OSSLOG_NewClickStream() {
    init {
        data_type = mNewBookReviewDataType
    }

    companion object {

        private const val mNewBookReviewDataType = "BookReview"
    }
}
