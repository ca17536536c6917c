/*
 * Receives the result of one feedback send and records it on the sent message. On completion it
 * sets status 2 and posts the automatic system reply; on error it sets status 3. In both cases it
 * then refreshes the fragment's list, and the response payload itself is ignored.
 */
package com.tencent.calvaza.chat.fragment

import com.tencent.calvaza.feedback.domain.FeedbackResponse
import com.tencent.calvaza.model.domain.ChatMessage
import rx.Subscriber

internal class SendFeedBackSubscriber(private val message: ChatMessage,
                                      private val fragment: UnLoginFeedBackFragment) : Subscriber<FeedbackResponse>() {

    override fun onCompleted() {
        message.status = 2
        fragment.sendSystemReplyText(UnLoginFeedBackFragment.AUTO_REPLY_MESSAGE)
        fragment.mChatListAdapter.notifyDataSetChanged()
    }

    override fun onError(e: Throwable) {
        message.status = 3
        fragment.mChatListAdapter.notifyDataSetChanged()
    }

    override fun onNext(feedbackResponse: FeedbackResponse) {

    }
}
