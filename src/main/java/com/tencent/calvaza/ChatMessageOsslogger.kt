/*
 * Records a chat message in the Osslog collector, tagged with the chat source and the receive
 * action.
 */
package com.tencent.calvaza

import com.tencent.calvaza.model.domain.ChatMessage
import com.tencent.calvaza.util.log.osslog.OssSourceAction
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import kotlin.jvm.functions.Function1

object ChatMessageOsslogger : Function1<ChatMessage, Unit> {
    override fun invoke(message: ChatMessage) {
        // Source and action are fixed, so every message logged through this object counts as
        // received from chat.
        OsslogCollect.logChatMessage(OssSourceFrom.Chat.source(), message, OssSourceAction.NewOssAction.NewOss_Receive)
    }
}
