package com.tencent.weread.feedback.domain

import com.tencent.weread.model.domain.FeedbackMsgData

import moai.osslog.upload.UploadResponse

/**
 * Adds msgdata to the upload reply. It stays null when the reply has none.
 */
class FeedbackData : UploadResponse.UploadReplyData() {
    var msgdata: List<FeedbackMsgData>? = null
}
