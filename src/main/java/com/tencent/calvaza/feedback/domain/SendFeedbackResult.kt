/*
 * Reports how sending feedback went: a success result carries auto-reply data, and a failure
 * result carries the message that was not sent.
 */
package com.tencent.calvaza.feedback.domain

import com.tencent.calvaza.feedback.FeedbackMsgData

import moai.osslog.upload.UploadResponse

class SendFeedbackResult {
    var isSucc: Boolean = false
    var msgData: FeedbackMsgData? = null
    var autoReplyData: UploadResponse.AutoReplyData? = null

    companion object {

        /**
         * Marks success and stores autoReplyData, which may be null; msgData is left null.
         */
        fun createSuccResult(autoReplyData: UploadResponse.AutoReplyData?): SendFeedbackResult {
            val result = SendFeedbackResult()
            result.isSucc = true
            result.autoReplyData = autoReplyData
            return result
        }

        /**
         * Marks failure and stores the given message data, possibly null; autoReplyData is left
         * null.
         */
        fun createErrorResult(data: FeedbackMsgData?): SendFeedbackResult {
            val result = SendFeedbackResult()
            result.isSucc = false
            result.msgData = data
            return result
        }
    }
}
