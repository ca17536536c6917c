/*
 * Makes a click-stream log whose data type is fixed to "BookReview" in init; all other fields come
 * from OSSLOG_NewClickStream.
 */
package com.tencent.calvaza.osslog.define

import com.tencent.calvaza.util.log.osslog.define.OSSLOG_NewClickStream

/**
 * 图书点评日志
 */
class OSSLOG_NewBookReview : OSSLOG_NewClickStream() {
    init {
        setData_type(mNewBookReviewDataType)
    }

    companion object {
        private const val mNewBookReviewDataType = "BookReview"
    }
}
