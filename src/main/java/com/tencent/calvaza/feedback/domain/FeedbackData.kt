/*
 * Extends UploadReplyData with an optional feedback message list, null until assigned.
 */
package com.tencent.calvaza.feedback.domain

import com.tencent.calvaza.feedback.FeedbackMsgData

import moai.osslog.upload.UploadResponse

class FeedbackData : UploadResponse.UploadReplyData() {
    var msgdata: List<FeedbackMsgData>? = null
}
