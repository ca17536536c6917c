/*
 * Extends UploadRequest with an optional list of feedback messages, null by default.
 */
package com.tencent.calvaza.feedback.domain

import com.tencent.calvaza.feedback.FeedbackMsgData

import moai.osslog.upload.UploadRequest

class FeedbackRequest : UploadRequest() {
    var msgdata: List<FeedbackMsgData>? = null
}
