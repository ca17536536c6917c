package com.tencent.weread.feedback.domain

import com.tencent.weread.model.domain.FeedbackMsgData

import moai.osslog.upload.UploadRequest

/**
 * Adds msgdata to the upload request. It is null unless the caller sets it.
 */
class FeedbackRequest : UploadRequest() {
    var msgdata: List<FeedbackMsgData>? = null
}
