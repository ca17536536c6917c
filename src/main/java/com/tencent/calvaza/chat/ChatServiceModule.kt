/*
 * Stores app-supplied callbacks in the chat and feedback singletons, so it must run before
 * SessionList, FeedbackUtils or FeedbackManager call them.
 */
package com.tencent.calvaza.chat

import com.tencent.calvaza.chat.model.SessionList
import com.tencent.calvaza.feedback.model.FeedbackManager
import com.tencent.calvaza.feedback.model.FeedbackUtils
import com.tencent.calvaza.model.domain.ChatMessage
import moai.osslog.upload.UploadRequest

object ChatServiceModule {
    fun init(
        onChatMessageLoad: (message: ChatMessage) -> Unit,
        prepareBaseInfo: () -> UploadRequest.BaseInfo,
        systemFeedBack: () -> Unit) {
        SessionList.onChatMessageLoad = onChatMessageLoad
        // One prepareBaseInfo supplier serves both FeedbackUtils and FeedbackManager.
        FeedbackUtils.prepareBaseInfo = prepareBaseInfo
        with(FeedbackManager) {
            this.prepareBaseInfo = prepareBaseInfo
            this.systemFeedBack = systemFeedBack
        }
    }
}
