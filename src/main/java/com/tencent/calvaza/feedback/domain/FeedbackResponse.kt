/*
 * Holds the data, extra and result sections of a feedback reply, each null until set; setResult
 * fills only result.
 */
package com.tencent.calvaza.feedback.domain

import moai.osslog.upload.UploadResponse

class FeedbackResponse {
    var data: FeedbackData? = null
    var extra: UploadResponse.UploadResult? = null
    var result: UploadResponse.UploadResult? = null

    /**
     * Creates result on first use and otherwise reuses it, then overwrites errCode and message;
     * data and extra are left as they are.
     */
    fun setResult(errorCode: Int, message: String?) {
        if (this.result == null) {
            this.result = UploadResponse.UploadResult()
        }
        if (this.result != null) {
            this.result!!.errCode = errorCode
        }
        if (this.result != null) {
            this.result!!.message = message
        }
    }
}
